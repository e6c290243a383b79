// Replaces Glide's RequestManager (a = glide, b_4 = context).
package d.b.a;

import android.content.Context;

public class h_2 {
    public final b_2 a;
    public final Context b_4;

    public h_2(b_2 glide, Context context) {
        a = glide;
        b_4 = context;
    }
}
