// Replaces Glide's GlideContext; the code inlines the image-view target factory, so it is only a marker here.
package com.bumptech.glide;

public class GlideContext {
    public final Object imageViewTargetFactory = new Object();
}
