// Replaces Glide's CenterCrop: scaled to cover the target, the overflow cut off.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class CenterCrop extends BitmapTransformation {
    public CenterCrop() {
    }

    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        // The bitmap is redrawn even when its size already matches, unlike the library, which
        // returns such a bitmap as is.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return draw(bitmap, scale, width, height);
    }
}
