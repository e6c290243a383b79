// Replaces EasyPermissions.PermissionCallbacks (l = onPermissionsGranted, h = onPermissionsDenied).
package j.a.a;

import java.util.List;

public interface c_2 {
    void l(int requestCode, List<String> permissions);

    void h(int requestCode, List<String> permissions);
}
