// Replaces Glide's BitmapImageViewTarget.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapImageViewTarget extends ViewTarget {
    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Object resource) {
        // Set at once; Glide's target also takes a transition.
        view.setImageBitmap((Bitmap) resource);
    }
}
