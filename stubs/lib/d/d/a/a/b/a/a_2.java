// Stand-in for the Huawei Push SDK 2.x logger: logs to the Android log.
package d.d.a.a.b.a;

import android.util.Log;

public class a_2 {
    public static void c(String tag, String message) {
        Log.i(tag, message);
    }
}
