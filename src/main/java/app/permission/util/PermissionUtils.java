package app.permission.util;

import android.content.Context;

public class PermissionUtils {
    public static boolean hasPermissions(Context context, String... permissions) {
        return d.g.a.a_2.e(context, permissions);
    }
}
