// Replaces Glide's BitmapImageViewTarget.
package d.b.a.p.h;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class b_2 extends e_2 {
    public b_2(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Object resource) {
        view.setImageBitmap((Bitmap) resource);
    }
}
