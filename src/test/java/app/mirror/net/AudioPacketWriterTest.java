/*
 * Checks the headers AudioPacketWriter puts on the SocketConnection's stream. Each packet gets an
 * 8-byte time and a 4-byte length. A codec config packet gets -1 as its time, and other packets
 * get microseconds since the first frame.
 */
package app.mirror.net;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;

import net.valroza.SocketConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AudioPacketWriterTest {

    @Test
    public void headersCarryConfigMarkOrTimeSinceFirstFrameAndLength() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AudioPacketWriter writer = new AudioPacketWriter();
        writer.output = new SocketConnection();
        ((SocketConnection) writer.output).outputStream = bytes;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 30, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        writer.writePacket(info, 30);
        info.set(0, 500, 1_500_000, 0);
        writer.writePacket(info, 500);
        info.set(0, 400, 1_520_000, 0);
        writer.writePacket(info, 400);

        ByteBuffer sent = ByteBuffer.wrap(bytes.toByteArray());
        // 36 bytes is three 12-byte headers, a long and an int each; the payloads do not reach
        // this stream.
        assertEquals(36, sent.remaining());
        assertEquals(-1, sent.getLong());
        assertEquals(30, sent.getInt());
        assertEquals(0, sent.getLong());
        assertEquals(500, sent.getInt());
        // 1_520_000 − 1_500_000 = 20_000, counted from the first non-config frame.
        assertEquals(20_000, sent.getLong());
        assertEquals(400, sent.getInt());
    }
}
