// Replaces Glide's BaseRequestOptions (e = isSet, f = optionalTransform, k = signature; a = fields, n = isTransformationAllowed, y = isScaleOnlyOrNoTransform).
package d.b.a.p;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import d.b.a.l.w.c.l;

public abstract class a_2 implements Cloneable {
    private static final int SIGNATURE = 1024, TRANSFORMATION = 2048;

    public int a;
    public boolean n = true;
    public boolean y;
    private d.b.a.l.m signature;
    private BitmapTransformation transformation;

    public static boolean e(int fields, int flag) {
        return (fields & flag) != 0;
    }

    /** The image is decoded whole here, so the downsample strategy changes nothing. */
    public a_2 f(l strategy, BitmapTransformation transformation) {
        this.transformation = transformation;
        a |= TRANSFORMATION;
        return this;
    }

    public a_2 k(d.b.a.l.m signature) {
        this.signature = signature;
        a |= SIGNATURE;
        return this;
    }

    /** The bitmap as the transformation makes it for a target of this size. */
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        return transformation == null ? bitmap : transformation.transform(bitmap, width, height);
    }

    protected void copyFrom(a_2 other) {
        a |= other.a;
        n = other.n;
        y |= other.y;
        if (e(other.a, SIGNATURE)) {
            signature = other.signature;
        }
        if (e(other.a, TRANSFORMATION)) {
            transformation = other.transformation;
        }
    }

    protected a_2 copy() {
        try {
            return (a_2) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
