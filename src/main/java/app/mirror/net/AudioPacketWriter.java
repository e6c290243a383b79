/*
 * Builds and sends a 12-byte header before each encoded audio frame: an 8-byte timestamp followed
 * by a 4-byte length, written to output. Codec-config buffers get -1 as their timestamp. Other
 * frames get their presentation time relative to the first frame seen.
 */
package app.mirror.net;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.valroza.SocketStream;

/**
 * 数据包头写入实现，每次写入前调用
 * {@link AudioPacketWriter#writePacket(MediaCodec.BufferInfo, int)}
 * 来写入帧的时间戳和帧大小
 */
public class AudioPacketWriter implements Runnable {
    public final String tag = getClass().getSimpleName();
    public SocketStream output;
    /**
     * 12 bytes holds exactly one long (8) and one int (4), and ByteBuffer defaults to big-endian
     * order.
     */
    public final ByteBuffer header = ByteBuffer.allocate(12);
    public long firstTimestampUs;

    /**
     * 根据帧标记位和输入的帧容量大小写入时间戳和帧大小
     * @param bufferInfo 帧输出缓冲信息
     * @param len 帧容量
     */
    public void writePacket(MediaCodec.BufferInfo bufferInfo, int len) throws IOException {
        ((Buffer) header).clear();
        long timestamp;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            timestamp = -1L;
        } else {
            if (this.firstTimestampUs == 0L) {
                this.firstTimestampUs = bufferInfo.presentationTimeUs;
            }
            // Example: a first frame at 5,000,000 µs sets the base, so a later frame at 5,023,000
            // µs is stamped 23,000.
            timestamp = bufferInfo.presentationTimeUs - this.firstTimestampUs;
        }
        header.putLong(timestamp);
        header.putInt(len);
        ((Buffer) header).flip();
        // Sends the whole 12-byte backing array, which putLong and putInt fill completely each
        // call.
        output.write(header.array());
    }

    @Override
    public void run() {

    }
}
