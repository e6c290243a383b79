// Replaces Glide's BaseRequestOptions.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Holds only a signature and one bitmap transformation, with their flags; Glide's options also
 * carry placeholders, sizes, caching and decoding settings, none of which exist here.
 */
public abstract class BaseRequestOptions implements Cloneable {
    private static final int SIGNATURE = 1024, TRANSFORMATION = 2048;

    public int fields;
    public boolean isTransformationAllowed = true;
    public boolean isScaleOnlyOrNoTransform;
    private Key signature;
    private BitmapTransformation transformation;

    public static boolean isSet(int fields, int flag) {
        return (fields & flag) != 0;
    }

    /** The image is decoded whole here, so the downsample strategy changes nothing. */
    public BaseRequestOptions optionalTransform(DownsampleStrategy strategy, BitmapTransformation transformation) {
        this.transformation = transformation;
        fields |= TRANSFORMATION;
        return this;
    }

    public BaseRequestOptions signature(Key signature) {
        this.signature = signature;
        fields |= SIGNATURE;
        return this;
    }

    /** The bitmap as the transformation makes it for a target of this size. */
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        return transformation == null ? bitmap : transformation.transform(bitmap, width, height);
    }

    protected void copyFrom(BaseRequestOptions other) {
        fields |= other.fields;
        isTransformationAllowed = other.isTransformationAllowed;
        isScaleOnlyOrNoTransform |= other.isScaleOnlyOrNoTransform;
        if (isSet(other.fields, SIGNATURE)) {
            signature = other.signature;
        }
        if (isSet(other.fields, TRANSFORMATION)) {
            transformation = other.transformation;
        }
    }

    @Override
    public BaseRequestOptions clone() {
        try {
            return (BaseRequestOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
