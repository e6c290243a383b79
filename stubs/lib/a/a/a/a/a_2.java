// Replaces android.support.v4.app.ActivityCompat (a = shouldShowRequestPermissionRationale).
package a.a.a.a;

import android.app.Activity;
import android.os.Build;

public class a_2 {
    public static boolean a(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
