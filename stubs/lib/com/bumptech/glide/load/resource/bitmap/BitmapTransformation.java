// Replaces Glide's BitmapTransformation, the type of CenterCrop, CenterInside and FitCenter.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public abstract class BitmapTransformation {
    public abstract Bitmap transform(Bitmap bitmap, int width, int height);

    /** The bitmap scaled by scale and centred on a width x height canvas. */
    protected static Bitmap draw(Bitmap bitmap, float scale, int width, int height) {
        // A new ARGB_8888 bitmap is always made here, unlike the library, which takes one from its
        // BitmapPool and keeps the source's config where it can.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
