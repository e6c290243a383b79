// Replaces Glide's DrawableImageViewTarget.
package d.b.a.p.h;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class d_2 extends e_2 {
    public d_2(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Object resource) {
        view.setImageDrawable((Drawable) resource);
    }
}
