// Replaces androidx.appcompat.content.res.AppCompatResources.
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        // Plain context lookup; AppCompat also backports vector drawables.
        return context.getDrawable(resId);
    }
}
