// Replaces Glide's FitCenter: scaled to fit inside the target, keeping its proportions.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public class FitCenter extends BitmapTransformation {
    public FitCenter() {
    }

    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // A new bitmap is made even when the scaled size equals the source's, unlike the library,
        // which returns the source then.
        return draw(bitmap, scale, scaledWidth, scaledHeight);
    }
}
