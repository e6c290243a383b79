// Replaces androidx.appcompat.content.res.AppCompatResources (b = getDrawable).
package b.b.d.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
    public static Drawable b(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
