// Replaces EasyPermissions' LowApiPermissionsHelper: before API 23 every permission is held from install, so nothing is asked.
package pub.devrel.easypermissions.helper;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class LowApiPermissionsHelper<T> extends PermissionHelper<T> {
    public LowApiPermissionsHelper(T host) {
        super(host);
    }

    @Override
    public Context getContext() {
        // Other hosts fail the cast here; EasyPermissions throws IllegalStateException for an
        // unknown host.
        return host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
    }

    @Override
    void requestDirectly(int requestCode, String[] permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return false;
    }
}
