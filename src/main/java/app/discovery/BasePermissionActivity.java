/*
 * Base activity that sends runtime-permission results to EasyPermissions and receives its grant,
 * deny and rationale callbacks. Those callbacks are empty here, so subclasses override the ones
 * they need. showPermissionRationale starts a request whose rationale dialog uses the platform's
 * OK and Cancel labels. The system's answer comes back through onRequestPermissionsResult, which
 * EasyPermissions turns into those callbacks.
 */
package app.discovery;

import app.base.ActivityContext;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class BasePermissionActivity extends ActivityContext implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first. Then the results go to EasyPermissions with this activity as the target
        // of its callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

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

    /**
     * Builds the request through a PermissionHelper for this activity and reads the button labels
     * from its context. It passes -1 and null as the last two request arguments. requestCode comes
     * back unchanged in the callbacks, so a subclass can tell its requests apart.
     */
    public void showPermissionRationale(String rationale, int requestCode, String... perms) {
        PermissionHelper helper = PermissionHelper.newInstance(this);
        String ok_str = helper.getContext().getString(android.R.string.ok);
        String cancel_str = helper.getContext().getString(android.R.string.cancel);

        EasyPermissions.requestPermissions(new PermissionRequest(helper, perms, requestCode,
                rationale,ok_str,cancel_str,-1,null));
    }
}
