/*
 * Runs the Wi-Fi handshake between a ScreenStreamController and PcReceiver on a loopback socket.
 * The receiver runs on its own thread against a ServerSocket. The controller's MirrorSocketServer
 * listens on another thread. Results come back as Handler messages on the main looper, recorded as
 * "what/arg1". Each test runs one session and then checks those messages and the device info the
 * receiver printed.
 */
package app.mirror.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import receiver.PcReceiver;

/** The Wi-Fi handshake as ScreenCaptureService.startWifiCapture starts it, against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class ControllerHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final List<String> callbacks = new ArrayList<>();
    ScreenStreamController controller;
    /** What the receiver printed of the phone's device info. */
    String device;

    /** Runs one session against a receiver answering the status; returns once the receiver has finished. */
    void session(int status) throws Exception {
        // Port 0 picks a free port; with backlog 1 on loopback, only this test can connect.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread receiver = new Thread(() -> {
            try {
                // Written on the receiver thread and read only after the loop has seen that thread
                // finish.
                device = PcReceiver.wifi(server, status, folder.getRoot());
            } catch (Exception e) {
                // Wrapping ends only the receiver thread; the test then sees missing callbacks
                // rather than the cause.
                throw new RuntimeException(e);
            }
        });
        receiver.start();
        Handler callback = new Handler(Looper.getMainLooper(), msg -> callbacks.add(msg.what + "/" + msg.arg1));
        controller = new ScreenStreamController(RuntimeEnvironment.getApplication(), callback, "127.0.0.1", server.getLocalPort());
        // The listener must be in place before its thread starts; it reports through the
        // controller's messageHandler.
        controller.pendingServer = new MirrorSocketServer(controller.messageHandler, 18848, 18898);
        new Thread(controller.pendingServer).start();
        // At most 400 × 50 ms = 20 s. The loop stops once the receiver has finished and at least
        // one callback has arrived. Idling the main looper delivers the queued Handler messages.
        for (int i = 0; i < 400 && (receiver.isAlive() || callbacks.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void acceptedReplyLetsTheReceiverConnectBothStreams() throws Exception {
        session(0);
        // 3: both tagged connections came in and encoding started (the host has no video encoder, so 64 follows)
        assertEquals("3/0", callbacks.get(0));
        // the device info carries the manifest's versionCode
        assertTrue(device, device.contains(" version 1 at "));
    }

    @Test
    public void refusalReportsItsCodeAndClosesTheListener() throws Exception {
        session(2);
        // Refusal yields exactly one callback and clears pendingServer.
        assertEquals(List.of("2/19"), callbacks);
        assertNull(controller.pendingServer);
    }
}
