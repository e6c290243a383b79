// Replaces Glide's CenterInside: a bitmap that fits is kept, a larger one is fitted inside the target.
package d.b.a.l.w.c;

import android.graphics.Bitmap;

public class j_2 extends q {
    public j_2() {
    }

    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        return bitmap.getWidth() <= width && bitmap.getHeight() <= height ? bitmap : super.transform(bitmap, width, height);
    }
}
