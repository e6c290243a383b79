// Replaces RequestBuilder$1, the switch map of ImageView scale types that the code reads by this binary name.
package d.b.a;

import android.widget.ImageView;

public class g_2$a {
    public static final int[] $SwitchMap$android$widget$ImageView$ScaleType =
            new int[ImageView.ScaleType.values().length];

    static {
        ImageView.ScaleType[] order = {ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE,
                ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_END,
                ImageView.ScaleType.FIT_XY};
        for (int index = 0; index < order.length; index++) {
            $SwitchMap$android$widget$ImageView$ScaleType[order[index].ordinal()] = index + 1;
        }
    }
}
