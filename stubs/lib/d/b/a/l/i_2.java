// Replaces the OrientationReader of ImageHeaderParserUtils.getOrientation: each parser reads from the mark, which is then restored.
package d.b.a.l;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

public class i_2 implements k {
    private final InputStream in;
    private final d.b.a.l.u.c0.b_2 byteArrayPool;

    public i_2(InputStream in, d.b.a.l.u.c0.b_2 byteArrayPool) {
        this.in = in;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public int a(ImageHeaderParser parser) throws IOException {
        try {
            return parser.getOrientation(in, byteArrayPool);
        } finally {
            in.reset();
        }
    }
}
