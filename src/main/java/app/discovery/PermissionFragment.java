/*
 * Fragment counterpart of the permission base activity: it hands permission results to
 * EasyPermissions, which calls back into this fragment's empty handlers for subclasses to
 * override.
 */
package app.discovery;

import app.base.BaseFragment;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    public final String logTag = this.getClass().getSimpleName();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the activity, super is not called. Results go only to
        // EasyPermissions.onRequestPermissionsResult.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
