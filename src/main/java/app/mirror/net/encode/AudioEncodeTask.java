/*
 * Holds a handler and an output socket stream, with slots for a recorder, a codec and an
 * AudioEncodeRunnable that the constructor leaves null.
 */
package app.mirror.net.encode;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.os.Handler;

import net.valroza.SocketStream;

public class AudioEncodeTask {
    public Handler handler;

    public AudioRecord audioRecord;
    public SocketStream output;
    public MediaCodec codec;
    public AudioEncodeRunnable encoder;

    public AudioEncodeTask(Handler handler, SocketStream output) {
        this.handler = handler;
        this.output = output;
    }
}
