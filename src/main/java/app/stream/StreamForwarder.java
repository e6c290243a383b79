/*
 * Copies bytes from a connection's input stream to whatever OutputStream is set in output, on the
 * calling thread. It runs until stopped is set, the stream ends, or a read fails. While output is
 * null the data is read and discarded. A failed write sets output to null, so reading goes on but
 * forwarding stops.
 */
package app.stream;

import android.os.Handler;
import android.util.Log;

import net.valroza.SocketStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamForwarder implements Runnable {
    public AtomicBoolean stopped = new AtomicBoolean(false);

    public InputStream input;
    public OutputStream output;
    public static final String TAG = StreamForwarder.class.getSimpleName();
    public SocketStream connection;
    /**
     * A single 262144-byte buffer is reused for every read, so each write passes only the first
     * readCount bytes.
     */
    public final byte[] buffer = new byte[256 * 1024];

    public StreamForwarder(Handler handler, SocketStream connection) {
        this.connection = connection;
    }

    public void run() {
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // stopped is checked only between reads, so a blocked read delays the exit until data or
        // an error arrives.
        while (!stopped.get()) {
            try {
                int readCount = input.read(buffer, 0, buffer.length);
                Log.i(TAG, "read buffer size:" + readCount);
                if (readCount > 0) {
                    if (output != null) {
                        Log.i(TAG, "我要转发数据了");
                        try {
                            output.write(buffer, 0, readCount);
                        } catch (IOException e) {
                            output = null;
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "不用转发");
                    }
                } else {
                    // end of stream: leave without logging the thread end
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        Log.i(TAG, "Control 线程结束");
    }
}
