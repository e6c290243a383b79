// Replaces okhttp3.internal.Util; hands on to OkHttp 3.14.9.
package g.h0;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class c_2 {

    /** checkDuration: the duration in ms */
    public static int d(String name, int duration, TimeUnit unit) {
        return Util.checkDuration(name, duration, unit);
    }
}
