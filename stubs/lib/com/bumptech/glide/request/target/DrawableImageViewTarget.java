// Replaces Glide's DrawableImageViewTarget.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageViewTarget extends ViewTarget {
    public DrawableImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Object resource) {
        // An animated drawable is not started here, unlike in Glide's target.
        view.setImageDrawable((Drawable) resource);
    }
}
