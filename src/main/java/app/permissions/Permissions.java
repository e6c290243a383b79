/*
 * Holds the permission set needed before camera use, which is the single camera permission.
 */
package app.permissions;

import android.Manifest;

public class Permissions {
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
}
