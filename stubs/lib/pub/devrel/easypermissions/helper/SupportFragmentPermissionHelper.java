// Replaces EasyPermissions' SupportFragmentPermissionHelper: the fragment asks through its activity and gets the result back.
package pub.devrel.easypermissions.helper;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class SupportFragmentPermissionHelper extends PermissionHelper<Fragment> {
    public SupportFragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public Context getContext() {
        return host.getContext();
    }

    @Override
    void requestDirectly(int requestCode, String[] permissions) {
        host.requestPermissions(permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        // A detached fragment throws here, where the library asks the fragment itself, which
        // answers false.
        return host.requireActivity().shouldShowRequestPermissionRationale(permission);
    }
}
