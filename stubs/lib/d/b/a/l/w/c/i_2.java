// Replaces Glide's CenterCrop: scaled to cover the target, the overflow cut off.
package d.b.a.l.w.c;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class i_2 extends BitmapTransformation {
    public i_2() {
    }

    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return draw(bitmap, scale, width, height);
    }
}
