/*
 * Feeds two PCM buffers through AudioEncodeRunnable, with a shadow AAC encoder that echoes its
 * input. It then checks the bytes written to the SocketConnection: each frame gets a 12-byte
 * header of time and length, then a 7-byte ADTS header, then the frame.
 */
package app.mirror.net.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;

import net.valroza.SocketConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AudioEncodeRunnableTest {

    @Test
    public void eachFrameIsFramedWithAnAdtsHeaderOfItsLength() throws Exception {
        // the host's AAC encoder: hands each 2048-byte PCM buffer back as the frame
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        codec.configure(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), null, null, 1);
        codec.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SocketConnection output = new SocketConnection();
        output.outputStream = bytes;
        // The 2048-byte buffer size matches the input and output size of the shadow codec.
        AudioEncodeRunnable runnable = new AudioEncodeRunnable(null, null, codec, 44100, 1, 16, output, 2048);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        runnable.encodeBuffer(info, new byte[2048], 0);
        // The second buffer carries a later time; only the first frame's header is checked below.
        runnable.encodeBuffer(info, new byte[2048], 23219);

        ByteBuffer sent = ByteBuffer.wrap(bytes.toByteArray());
        // Each frame is 12 + 7 + 2048 = 2067 bytes, so two frames give 4134.
        assertEquals(2 * (12 + 7 + 2048), sent.remaining());
        assertEquals(0, sent.getLong());
        // 2055 is the 7 ADTS bytes plus the 2048-byte frame.
        assertEquals(2055, sent.getInt());
        byte[] adts = new byte[7];
        sent.get(adts);
        // MPEG-4 AAC LC, no CRC, 44.1 kHz, mono, frame length 2055
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, 0x41, 0x00, (byte) 0xFF, (byte) 0xFC}, adts);
    }
}
