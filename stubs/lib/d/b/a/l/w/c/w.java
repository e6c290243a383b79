// Replaces Glide's RecyclableBufferedInputStream: a buffered stream that supports mark and reset (no pooled buffers here).
package d.b.a.l.w.c;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class w extends BufferedInputStream {
    public w(InputStream in, d.b.a.l.u.c0.b_2 byteArrayPool) {
        super(in, 64 * 1024);
    }
}
