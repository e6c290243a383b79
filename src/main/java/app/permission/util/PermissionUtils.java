/*
 * Passes a permission check straight to EasyPermissions, which answers true when every listed
 * permission is granted.
 */
package app.permission.util;

import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {
    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }
}
