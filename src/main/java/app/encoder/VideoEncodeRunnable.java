/*
 * Drains encoded output from a started MediaCodec on its own thread and sends each buffer over a
 * SocketStream, preceded by a packet header from the inherited writePacket. The loop ends on the
 * stopped flag, on an end-of-stream buffer, or on an encode or write failure. After that the
 * thread stops and releases the codec.
 */
package app.encoder;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import app.mirror.net.AudioPacketWriter;

import net.valroza.SocketStream;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEncodeRunnable extends AudioPacketWriter {
    public Handler handler;
    public AtomicBoolean stopped = new AtomicBoolean(false);
    public MediaCodec codec;

    public VideoEncodeRunnable(Handler handler, MediaCodec codec, SocketStream output) {
        this.handler = handler;
        this.codec = codec;
        this.output = output;
    }

    public void run() {
        Log.i(tag, "VideoEncodeRunnable run");
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean eof = false;
        while (!stopped.get() && !eof) {
            // A timeout of -1 blocks until the codec has output; negative results such as format
            // changes carry no data and are skipped.
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, -1);
            eof = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (eof) {
                Log.e(tag, "VideoEncodeRunnable 编码时遇到 eof");
            }
            if (outputBufferIndex >= 0) {
                try {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    // remaining() is read before output.write consumes the buffer, so the header
                    // carries the payload length.
                    writePacket(bufferInfo, outputBuffer.remaining());
                    output.write(outputBuffer);
                } catch (Exception e) {
                    Log.e(tag, "VideoEncodeRunnable 编码或者发送数据出错了");
                    e.printStackTrace();
                    // report the encode/send failure to the handler
                    handler.sendMessage(handler.obtainMessage(65));
                    eof = true;
                } finally {
                    // Runs on both success and failure, so every dequeued buffer goes back to the
                    // codec.
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }
            }
        }

        codec.stop();
        codec.release();
        codec = null;
        Log.i(tag, "VideoEncodeRunnable 线程结束");
    }
}
