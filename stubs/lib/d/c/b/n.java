// Replaces com.google.zxing.ResultPoint with its x/y as fields; it is ZXing 3.5.4's own.
package d.c.b;

import com.google.zxing.ResultPoint;

public class n extends ResultPoint {
    /** x */
    public final float a;
    /** y */
    public final float b;

    public n(float x, float y) {
        super(x, y);
        a = x;
        b = y;
    }
}
