// Replaces Glide (b = get, f = its RequestManagerRetriever).
package d.b.a;

import android.content.Context;

public class b_2 {
    private static b_2 glide;

    public final d.b.a.m.l f = new d.b.a.m.l();
    final d_2 glideContext = new d_2();

    public static synchronized b_2 b(Context context) {
        if (glide == null) {
            glide = new b_2();
        }
        return glide;
    }
}
