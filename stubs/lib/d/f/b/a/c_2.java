// Stand-in for the Xiaomi MiPush config: no vendor push here.
package d.f.b.a;

import android.content.Context;

public class c_2 {
    public static c_2 c;
    public final Config b = new Config();

    public c_2(Context context) {
    }

    public static class Config {
        /** 1 routes through the vendor's system service */
        public int b;
    }
}
