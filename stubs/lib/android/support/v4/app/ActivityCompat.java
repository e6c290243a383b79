// Replaces android.support.v4.app.ActivityCompat: the rationale check, its two callback interfaces, and the runnable that requestPermissions posts before Marshmallow.
package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    /** An Activity's own onRequestPermissionsResult fulfils it. */
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface RequestPermissionsRequestCodeValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }

    /** Reports the install-time state of each permission to the activity. */
    public static class RequestPermissionsRunnable implements Runnable {
        private final String[] permissions;
        private final Activity activity;
        private final int requestCode;

        public RequestPermissionsRunnable(String[] permissions, Activity activity, int requestCode) {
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
            ((OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, results);
        }
    }
}
