// Replaces okio.RealBufferedSink; hands on to Okio 1.17.
package h;

import java.io.IOException;

import okio.BufferedSink;

public class q implements f_2 {
    public final BufferedSink sink;

    public q(BufferedSink sink) {
        this.sink = sink;
    }

    /** write(byte[], int, int) */
    public f_2 c(byte[] source, int offset, int count) throws IOException {
        sink.write(source, offset, count);
        return this;
    }

    public f_2 write(byte[] source) throws IOException {
        sink.write(source);
        return this;
    }

    public void flush() throws IOException {
        sink.flush();
    }
}
