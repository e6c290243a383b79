// Replaces EasyPermissions' PermissionRequest: what to ask for and the texts of the rationale dialog.
package pub.devrel.easypermissions;

import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Built directly, with public fields; the library builds it through PermissionRequest.Builder and
 * offers getters.
 */
public class PermissionRequest {
    public final PermissionHelper<?> helper;
    public final String[] permissions;
    public final int requestCode;
    public final String rationale;
    public final String positiveButton;
    public final String negativeButton;

    /** The theme is the platform's and the last argument is unused. */
    public PermissionRequest(PermissionHelper<?> helper, String[] permissions, int requestCode, String rationale, String positiveButton,
               String negativeButton, int theme, Object unused) {
        this.helper = helper;
        this.permissions = permissions.clone();
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }
}
