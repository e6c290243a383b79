// Replaces Glide's ViewTarget for an ImageView: the loaded resource is set on the view.
package com.bumptech.glide.request.target;

import android.widget.ImageView;

/**
 * No view measuring and no request tag on the view here, unlike Glide's ViewTarget.
 */
public abstract class ViewTarget {
    final ImageView view;

    ViewTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    public abstract void onResourceReady(Object resource);
}
