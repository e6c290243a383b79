// Replaces EasyPermissions' ActivityPermissionHelper: the activity asks the framework itself.
package pub.devrel.easypermissions.helper;

import android.app.Activity;
import android.content.Context;

class ActivityPermissionHelper extends PermissionHelper<Activity> {
    ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public Context getContext() {
        return host;
    }

    @Override
    void requestDirectly(int requestCode, String[] permissions) {
        // Calls Activity directly (API 23+), where the library uses ActivityCompat.
        host.requestPermissions(permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return host.shouldShowRequestPermissionRationale(permission);
    }
}
