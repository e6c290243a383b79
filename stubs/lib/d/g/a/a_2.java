// Replaces EasyPermissions (e = hasPermissions, h = onRequestPermissionsResult, k = requestPermissions).
package d.g.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static boolean e(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Tells each receiver that is a j.a.a.c_2 which permissions were granted (l) and which denied (h). */
    public static void h(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            (grantResults[index] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[index]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof j.a.a.c_2) {
                if (!granted.isEmpty()) {
                    ((j.a.a.c_2) receiver).l(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((j.a.a.c_2) receiver).h(requestCode, denied);
                }
            }
        }
    }

    public static void k(j.a.a.e_2 request) {
        request.helper.request(request.rationale, request.positiveButton, request.negativeButton, request.requestCode,
                request.permissions);
    }
}
