// Stand-in for the Huawei Push SDK 2.x framework-push check: no vendor push here.
package d.d.a.a.b;

import android.content.Context;

public class b_2 {
    /** -1 not checked yet, 1 framework push present, 0 absent */
    public static int a = -1;

    /** existFrameworkPush: never, on this host */
    public static boolean a(Context context, boolean check) {
        return false;
    }
}
