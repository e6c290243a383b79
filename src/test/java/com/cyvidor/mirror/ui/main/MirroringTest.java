/*
 * Runs whole mirroring sessions from the main screen to the PC receiver, which runs on a thread of
 * its own and saves what it gets into files in a temporary folder. hostMedia supplies pass-through
 * encoders, a timed microphone and a thread that feeds the current video codec. mirrorByQr and the
 * search test pick the receiver as a user would and agree to capture with the intent consent
 * builds, and the saved files then show that codec config, frames and sound arrived. Shadows send
 * the projection compat check to the app's target and, for the USB test, send local sockets and
 * Os.write onto loopback TCP.
 */
package com.cyvidor.mirror.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Binder;
import android.system.Os;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvidor.mirror.Android10ToastShadow;
import com.cyvidor.mirror.AppTest;
import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.nsdsearch.NsdDeviceSearchActivity;
import com.cyvidor.mirror.ui.nsdsearch.NsdDeviceSearchActivityTest;
import com.cyvidor.zxing.CaptureActivity;
import com.cyvidor.zxing.CaptureActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.discovery.ServiceDiscoveryManager;
import app.mirror.net.encode.AudioEncodeRunnable;
import app.ui.binding.HomeFragmentBinding;
import app.ui.binding.WifiBinding;
import receiver.PcReceiver;

/** Mirroring from the main screen to the stand-in PC receiver, with the host's screen, encoders and microphone. */
@Config(shadows = MirroringTest.TargetCompatibility.class)
public class MirroringTest extends AppTest {
    /** The host's compat changes as Android applies them: below target 34 (the app's is 29) a projection needs no callback. */
    @Implements(Compatibility.class)
    public static class TargetCompatibility extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            // For that one id the answer follows the app's targetSdkVersion; every other id falls
            // through to ShadowCompatibility.
            return changeId == 269849258L ? RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34
                    : ShadowCompatibility.isChangeEnabled(changeId);
        }
    }

    /**
     * A new folder for each test; the receiver writes its files there and saved reads them back.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The latest receiver thread, joined by tests that expect the session's end to stop it.
     */
    Thread receiver;

    /** The host's `adb forward`: the abstract socket's name maps onto a loopback port, its connections onto TCP ones. */
    @Implements(LocalServerSocket.class)
    public static class ForwardedServerSocket {
        /**
         * Static so the test can find the port the app's server socket listens on; it stays null
         * until the app creates one.
         */
        static ServerSocket forwarded;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            // The socket name is ignored; port 0 takes any free loopback port, and a backlog of 2
            // leaves room for the PC's two connections.
            forwarded = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            // Blocks in forwarded.accept until the PC connects, then ties the new LocalSocket's
            // descriptor to that TCP connection.
            LocalSocket local = new LocalSocket();
            ForwardedSocket.sockets.put(local.getFileDescriptor(), forwarded.accept());
            return local;
        }
    }

    @Implements(LocalSocket.class)
    public static class ForwardedSocket {
        /**
         * Static so the server socket, each socket and ForwardedOs share one table; keys are
         * FileDescriptor objects, which compare by identity.
         */
        static final Map<FileDescriptor, Socket> sockets = new ConcurrentHashMap<>();
        /**
         * Each LocalSocket gets its own descriptor object, so two accepted connections never share
         * an entry.
         */
        final FileDescriptor descriptor = new FileDescriptor();

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            return descriptor;
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            // Reads, timeouts and closes all go straight to the TCP socket accepted for this
            // descriptor.
            return sockets.get(descriptor).getInputStream();
        }

        @Implementation
        protected void setSoTimeout(int timeout) throws IOException {
            sockets.get(descriptor).setSoTimeout(timeout);
        }

        @Implementation
        protected void close() throws IOException {
            sockets.get(descriptor).close();
        }
    }

    @Implements(Os.class)
    public static class ForwardedOs {
        @Implementation
        protected static int write(FileDescriptor descriptor, ByteBuffer buffer) throws IOException {
            // A write to a forwarded descriptor goes to its TCP stream; the channel writes every
            // byte left in the buffer and returns their count.
            return Channels.newChannel(ForwardedSocket.sockets.get(descriptor).getOutputStream()).write(buffer);
        }
    }

    /**
     * Volatile because the screen thread reads it while the test thread clears it in stopHost.
     */
    volatile boolean screenOn = true;

    /**
     * The host's media: AVC and AAC encoders that pass their input through, a microphone in real time, and the
     * screen that the encoder's input surface would carry: each new video codec first gets its codec config
     * (its size), then a frame every 40 ms.
     */
    void hostMedia() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1920);
        // The codec list advertises an AVC encoder named host.avc.encoder with surface input, so
        // the app can find one by MIME type.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // Both encoders copy each input buffer to the output unchanged, so what the screen thread
        // writes is exactly what the receiver saves.
        ShadowMediaCodec.addEncoder("host.avc.encoder", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Sleeps as long as real audio at 88200 bytes a second would take: a 4410-byte
                // read waits 50 ms.
                sleep(size * 1000L / 88200);
                return size;
            }
        });
        new Thread(() -> {
            MediaCodec configured = null;
            // The session's codec is read afresh every round, so a restarted encoder, as after
            // rotation, counts as a new codec.
            while (screenOn) {
                sleep(40);
                // Any runtime exception, as when there is no session or codec yet, skips the
                // round, and the loop tries again 40 ms later.
                try {
                    MediaCodec codec = service.currentSession.videoEncoder.codec;
                    if (codec != configured) {
                        MediaFormat format = codec.getInputFormat();
                        // A new codec first gets its config text, for example "SPS 1080x2340" for
                        // a portrait screen, flagged BUFFER_FLAG_CODEC_CONFIG.
                        show(codec, "SPS " + format.getInteger("width") + "x" + format.getInteger("height"), MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        configured = codec;
                    }
                    show(codec, "frame", 0);
                } catch (RuntimeException noSessionOrCodec) {
                }
            }
        }).start();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void show(MediaCodec codec, String data, int flags) {
        // Takes a free input buffer without waiting, fills it with the text's bytes and queues it
        // with a time in microseconds.
        int index = codec.dequeueInputBuffer(0);
        codec.getInputBuffer(index).put(data.getBytes());
        // The length counts characters, which equals bytes for the ASCII texts used here.
        codec.queueInputBuffer(index, 0, data.length(), System.nanoTime() / 1000, flags);
    }

    /** Ends what a test leaves running: the session, then the screen. */
    @After
    public void stopHost() {
        if (service != null && service.currentSession != null) {
            service.currentSession.stopAll();
        }
        // Clearing the flag ends the screen thread within one 40 ms round.
        screenOn = false;
    }

    /** The system's consent: its result carries a projection token that the framework accepts. */
    static Intent consent() {
        Binder token = new Binder();
        // Every IMediaProjection call is answered by this proxy: asBinder gives the token, boolean
        // methods give true, int methods give 0, and the rest give null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null);
        // attachInterface makes the token's queryLocalInterface return the proxy, so code that
        // turns the token back into an IMediaProjection gets it without any IPC.
        token.attachInterface(projection, IMediaProjection.class.getName());
        // The token rides in the extra the framework reads the projection from.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    void startReceiver(ThrowingRunnable mode) {
        receiver = new Thread(() -> {
            try {
                mode.run();
            } catch (Throwable e) {
                // Checked failures are wrapped so the lambda fits Runnable; the thread then ends
                // with that exception.
                throw new RuntimeException(e);
            }
        });
        receiver.start();
    }

    /** The stand-in receiver in Wi-Fi mode on a free port, answering the status. */
    int startReceiver(int status) throws Exception {
        // Port 0 picks a free port, which is returned for the QR code or the search result to
        // carry.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // status is the answer the receiver gives: tests use 0 for a session that goes on and 1
        // for the version refusal.
        startReceiver(() -> PcReceiver.wifi(server, status, folder.getRoot()));
        return server.getLocalPort();
    }

    static void waitFor(BooleanSupplier done) {
        // Each of up to 300 rounds sleeps 20 ms of real time and then idles 100 ms of looper time,
        // so background threads and main-thread posts both move on; on timeout it returns and the
        // assertions decide.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            sleep(20);
            idle();
        }
    }

    static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; findViewsWithText matches views whose text contains the given
        // text, ignoring case.
        views.get(0).performClick();
        idle();
    }

    /** On the Wi-Fi page: scans the receiver's QR code with the camera and agrees to the capture. */
    void mirrorByQr(MainActivity main, int port) throws Exception {
        tap(main, "扫码投屏");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity scanner = controller.get();
        idle();
        SurfaceHolder holder = scanner.previewView.getHolder();
        // Calls the preview's surfaceCreated callbacks by hand with its holder, before any camera
        // frame is fed.
        shadowOf(scanner.previewView).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(holder));
        // One preview frame holds a QR code whose URL names the receiver's loopback address and
        // port.
        shadowOf(scanner.cameraManager.camera.camera).invokePreviewCallback(
                CaptureActivityTest.frame("http://qrcode.castapp.example/?devicename=PC&ip=127.0.0.1&port=" + port));
        waitFor(scanner::isFinishing);
        // Takes the scanner all the way to destroyed before its result is handed to the main
        // screen.
        controller.pause().stop().destroy();
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        agree(main);
    }

    /** The user agrees to the capture that MainActivity asked for. */
    static void agree(MainActivity main) {
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, consent());
    }

    /** The main screen on the Wi-Fi network, with the permissions given before. */
    MainActivity openWifiPage() {
        // Granted ahead, so no permission request is left waiting for an answer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        MainActivity main = openMain();
        joinWifi("HomeNet");
        return main;
    }

    /** Mirrors from the main screen's Wi-Fi page by the receiver's QR code, up to the mirroring page. */
    MainActivity mirror() throws Exception {
        hostMedia();
        int port = startReceiver(0);
        MainActivity main = openWifiPage();
        mirrorByQr(main, port);
        // Right after consent the state is 1; mirroring, at state 2, comes later on background
        // threads.
        assertEquals(1, (int) service.stateData.getValue());
        waitFor(() -> service.stateData.getValue() == 2);
        return main;
    }

    /** What the receiver saved in the file so far. */
    String saved(String name) {
        try {
            // ISO-8859-1 maps each byte to one char, so binary data survives and the length counts
            // bytes.
            return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException notYet) {
            return "";
        }
    }

    /** The receiver gets the video from its codec config on, and ADTS frames of the sound. */
    void assertStreamed() {
        waitFor(() -> saved("mirror.h264").contains("frame") && saved("mirror.aac").length() > 2055);
        // The pass-through encoder makes the video file begin with the codec config text, followed
        // at once by the first frame.
        assertTrue(saved("mirror.h264").startsWith("SPS 1080x2340frame"));
        assertTrue(saved("mirror.aac").startsWith("\u00ff\u00f1P"));
    }

    @Test
    public void qrCodeMirrorsScreenAndSoundToTheReceiver() throws Exception {
        MainActivity main = mirror();
        assertEquals(2, (int) main.mainViewModel.mirrorState.getValue());
        assertNull(main.findViewById(R.id.statusLabel));
        assertStreamed();
    }

    @Test
    public void receiverFoundByTheSearchScreenIsMirroredTo() throws Exception {
        hostMedia();
        int port = startReceiver(0);
        // Resets the discovery singleton left over from earlier tests before the search screen is
        // opened.
        ServiceDiscoveryManager.instance = null;
        MainActivity main = openWifiPage();
        View status = main.findViewById(R.id.statusLabel);
        ((WifiBinding) ((View) status.getParent()).getTag(R.id.dataBinding)).iconButton.performClick();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        NsdDeviceSearchActivity activity = Robolectric.buildActivity(NsdDeviceSearchActivity.class, search.intent).setup().get();
        idle();
        // the host's network: the receiver answers the search and its address resolves
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("PC");
        found.setServiceType("_iworkmirror._tcp.");
        // The app is first told of a service found without an address, then of its resolution to
        // the receiver's port, in that order.
        nsd.getDiscoveryListeners("_iworkmirror._tcp.").get(0).onServiceFound(found);
        found.setHost(InetAddress.getByName("127.0.0.1"));
        found.setPort(port);
        nsd.getResolveListeners(found).get(0).onServiceResolved(found);
        idle();
        // The list is reached through the data binding tag of the first child of a raw id's view.
        RecyclerView list = ((HomeFragmentBinding) ((ViewGroup) activity.findViewById(2131296402)).getChildAt(0).getTag(R.id.dataBinding)).recyclerView;
        // Touches 10 pixels in from the first row's top-left corner, which picks the first device
        // found.
        NsdDeviceSearchActivityTest.touch(list, 10, list.getChildAt(0).getTop() + 10, list.getChildAt(0).getTop() + 10);
        // The search screen's result goes back to the main screen, which then asks for capture.
        shadowOf(main).receiveResult(search.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        agree(main);
        waitFor(() -> service.stateData.getValue() == 2);
        assertStreamed();
    }

    @Test
    public void mirroringPageMutesUnmutesAndStops() throws Exception {
        MainActivity main = mirror();
        // The audio encoder's paused flag shows whether sound is being sent.
        AudioEncodeRunnable audio = service.currentSession.audioEncoder.encoder;
        tap(main, "声音已开启，点击静音");
        // Muting pauses the audio encoder and sets mode 1; unmuting reverses both.
        assertTrue(audio.paused.get());
        assertEquals(1, (int) service.modeData.getValue());
        tap(main, "已静音，点击开启声音");
        assertFalse(audio.paused.get());
        assertEquals(0, (int) service.modeData.getValue());
        tap(main, "停止投屏");
        // Stopping ends the receiver's session, so its thread finishes within five seconds.
        receiver.join(5000);
        assertFalse(receiver.isAlive());
        assertEquals(0, (int) service.stateData.getValue());
        assertTrue(main.findViewById(R.id.statusLabel).isShown());
    }

    @Test
    @Config(shadows = Android10ToastShadow.class)
    public void receiverAnswersAndFailuresEndTheSessionWithTheirToast() throws Exception {
        MainActivity main = openWifiPage();
        mirrorByQr(main, startReceiver(1));
        // Status 1 makes the session end with the version toast, with the state back at 0.
        waitFor(() -> "当前版本太低，请更新APP版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前版本太低，请更新APP版本", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) service.stateData.getValue());
        // A port that was just closed has no listener, so the connection fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        mirrorByQr(main, closed.getLocalPort());
        waitFor(() -> service.stateData.getValue() == 0);
        assertEquals("连接远程设备失败，请检查手机和远程设备是否在用一个Wifi下", ShadowToast.getTextOfLatestToast());
        // a phone without an AVC encoder: the session ends once the receiver has connected
        mirrorByQr(main, startReceiver(0));
        receiver.join(5000);
        waitFor(() -> service.stateData.getValue() == 0);
        assertEquals("已退出投屏", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.statusLabel).isShown());
    }

    @Test
    @Config(shadows = Android10ToastShadow.class)
    public void anEncoderThatRefusesTheScreensSizeEndsTheSession() throws Exception {
        hostMedia();
        // Registered after hostMedia under the same name, this encoder throws when configured and
        // never outputs data.
        ShadowMediaCodec.addEncoder("host.avc.encoder", new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalArgumentException("unsupported size");
            }
        }));
        mirrorByQr(openWifiPage(), startReceiver(0));
        receiver.join(5000);
        waitFor(() -> service.stateData.getValue() == 0);
        assertEquals("已退出投屏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyingTheServiceEndsItsSession() throws Exception {
        mirror();
        assertStreamed();
        // Calling onDestroy directly closes the session, so the receiver's thread ends.
        service.onDestroy();
        receiver.join(5000);
        assertFalse(receiver.isAlive());
    }

    @Test
    public void rotationRestartsTheEncoderWithTheSizeTurned() throws Exception {
        mirror();
        assertStreamed();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Turning the configuration to landscape swaps the encoder's 1080 by 2340 to 2340 by 1080.
        service.onConfigurationChanged(landscape);
        assertEquals(2340, service.currentSession.videoEncoder.width);
        assertEquals(1080, service.currentSession.videoEncoder.height);
        // The screen thread sees the restarted codec and writes its new config text.
        waitFor(() -> saved("mirror.h264").contains("SPS 2340x1080"));
        assertTrue(saved("mirror.h264").contains("SPS 2340x1080"));
    }

    @Test
    @Config(shadows = {ForwardedServerSocket.class, ForwardedSocket.class, ForwardedOs.class})
    public void usbCableMirrorsToThePcThroughTheLocalSocket() throws Exception {
        hostMedia();
        // Cleared because the static field still holds the previous test's socket.
        ForwardedServerSocket.forwarded = null;
        MainActivity main = openWifiPage();
        // Opening the USB tab makes the app create its local server socket, which the shadow
        // publishes in forwarded.
        main.findViewById(MainActivityTest.USB_TAB).performClick();
        idle();
        waitFor(() -> ForwardedServerSocket.forwarded != null);
        // the PC connects twice through `adb forward` and sends the tags
        startReceiver(() -> PcReceiver.streams(InetAddress.getLoopbackAddress(), ForwardedServerSocket.forwarded.getLocalPort(), folder.getRoot()));
        // The app starts an activity from the application context once the PC's tags arrive; peek
        // waits for it without removing it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("StartCapture", intent.getStringExtra("Type"));
        // MainActivity (single task) comes forward with it
        main.onNewIntent(intent);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        assertEquals("usb", service.connectionType);
        waitFor(() -> service.stateData.getValue() == 2);
        assertStreamed();
    }
}
