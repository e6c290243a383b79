// Replaces Glide's CenterInside: a bitmap that fits is kept, a larger one is fitted inside the target.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class CenterInside extends FitCenter {
    public CenterInside() {
    }

    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        return bitmap.getWidth() <= width && bitmap.getHeight() <= height ? bitmap : super.transform(bitmap, width, height);
    }
}
