/*
 * Scales dp by display density, so 10 dp at density 2.5 gives 25.0 px.
 */
package app.core.common;

import android.content.Context;

public class DensityUtil {
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
