/*
 * Reads PCM from an AudioRecord in fixed-size chunks and feeds each chunk to a MediaCodec, with a
 * timestamp derived from the bytes read so far. Every encoded output buffer is written to the
 * socket stream with a 7-byte ADTS header in front. The paused flag stops the recorder and
 * restarts it on resume, and stopped ends the loop. run owns the recorder and the codec and
 * releases both when it exits, so an instance can run only once. Any exception sends message 81 to
 * the handler.
 */
package app.mirror.net.encode;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import app.mirror.net.AudioPacketWriter;
import net.valroza.SocketStream;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioEncodeRunnable extends AudioPacketWriter {
    public final String TAG = AudioEncodeRunnable.class.getSimpleName();
    public final Handler handler;
    public AudioRecord audioRecord;
    public MediaCodec codec;

    public AtomicBoolean stopped = new AtomicBoolean(false);
    public AtomicBoolean paused = new AtomicBoolean(false);
    public final int sampleRate;
    public final int bufferSize;
    public final int bytesPerFrame;
    public long totalBytes = 0;
    public boolean recording = true;

    public AudioEncodeRunnable(Handler handler, AudioRecord audioRecord, MediaCodec codec, int sampleRate, int channelCount, int bitsPerSample, SocketStream output, int minBufferSize) {
        Log.i(TAG, "AudioEncodeRunnable enter" + " minBufferSize:" + minBufferSize);
        this.handler = handler;
        this.audioRecord = audioRecord;
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.output = output;
        this.bufferSize = minBufferSize;
        // Bytes per PCM frame; for 2 channels at 16 bits it is 2 * 16 / 8 = 4.
        bytesPerFrame = channelCount * bitsPerSample / 8;
    }

    public final void encodeBuffer(MediaCodec.BufferInfo info, byte[] data, long presentationTimeUs) throws Exception {
        // Waits up to 5000 µs for an input buffer; if none is free, this chunk is not queued, but
        // pending output is still drained below.
        int handleInputBufferIndex = codec.dequeueInputBuffer(5000);
        if (handleInputBufferIndex >= 0) {
            ByteBuffer tmpBuffer = codec.getInputBuffer(handleInputBufferIndex);
            if (tmpBuffer != null) {
                ((Buffer) tmpBuffer).clear();
                tmpBuffer.put(data);
            } else {
                throw new Exception("inputBuffer == null");
            }
            codec.queueInputBuffer(handleInputBufferIndex, 0, data.length, presentationTimeUs, 0);
        }
        // Drains every output buffer that is ready; any negative index, including the try-again
        // and format-change codes, ends the drain for this chunk.
        while (true) {
            int outputBufferIndex = codec.dequeueOutputBuffer(info, 5000);
            if (outputBufferIndex >= 0) {
                // 传输的时候需要补一下ADTS头部
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.i(TAG, "配置信息就不发送给客户端了");
                } else {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    // writePacket receives the length including the 7 header bytes, before the
                    // header and the payload go to output.
                    writePacket(info, outputBuffer.remaining() + 7);
                    int remaining = outputBuffer.remaining();
                    int packetLength = remaining + 7;
                    // 7-byte ADTS header carrying the full packet length
                    ByteBuffer adtsHeader = ByteBuffer.allocate(7);
                    byte[] header = adtsHeader.array();
                    header[0] = (byte) -1;
                    header[1] = (byte) -15;
                    header[2] = (byte) 80;
                    // packetLength is spread over three bytes. Bits 11 and up are added to 64 in
                    // byte 3, bits 3 to 10 go into byte 4, and the low 3 bits fill the top of byte
                    // 5 plus 31. A 200-byte payload gives 207, which yields 64, 25 and 255.
                    header[3] = (byte) ((packetLength >> 11) + 64);
                    header[4] = (byte) ((packetLength & 0x7FF) >> 3);
                    header[5] = (byte) (((packetLength & 7) << 5) + 31);
                    header[6] = (byte) -4;
                    output.write(adtsHeader);
                    output.write(outputBuffer);
                }
                // Every output index is released, config buffers included, so the codec can reuse
                // it; otherwise the output buffer pool would run dry.
                codec.releaseOutputBuffer(outputBufferIndex, false);
            } else {
                break;
            }
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "run");

        byte[] data = new byte[bufferSize];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (!stopped.get()) {
                int len = audioRecord.read(data, 0, bufferSize);
                // The first paused pass stops the recorder; later paused passes only skip the
                // encode.
                if (paused.get()) {
                    if (recording) {
                        recording = false;
                        audioRecord.stop();
                    }
                    continue;
                } else if (!recording) {
                    recording = true;
                    audioRecord.startRecording();
                    continue;
                }

                if (len < 0) {
                    break;
                }

                // The timestamp marks the start of this chunk, because totalBytes advances only
                // after encoding. With 4 bytes per frame at 44100 Hz, 176400 bytes give 176400 *
                // 1000000 / 4 / 44100 = 1000000 µs.
                long presentationTimeUs = totalBytes * 1000000L / bytesPerFrame / sampleRate;
                encodeBuffer(info, data, presentationTimeUs);
                totalBytes += len;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(81));
        }
        finally {
            // Both objects are released and nulled here, so they belong to this thread and run
            // cannot be called a second time.
            audioRecord.release();
            audioRecord = null;

            codec.stop();
            codec.release();
            codec = null;
        }

        Log.i(TAG, "AudioEncodeRunnable 线程结束");
    }
}
