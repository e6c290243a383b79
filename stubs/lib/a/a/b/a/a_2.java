// Replaces ActivityCompat's pre-Marshmallow request runnable: reports the install-time state of each permission to the activity.
package a.a.b.a;

import android.app.Activity;
import android.content.pm.PackageManager;

public class a_2 implements Runnable {
    private final String[] permissions;
    private final Activity activity;
    private final int requestCode;

    public a_2(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        int[] results = new int[permissions.length];
        PackageManager packageManager = activity.getPackageManager();
        for (int index = 0; index < permissions.length; index++) {
            results[index] = packageManager.checkPermission(permissions[index], activity.getPackageName());
        }
        ((b_2) activity).onRequestPermissionsResult(requestCode, permissions, results);
    }
}
