/*
 * Drives the chat SDK the way a host app would, inside Robolectric with native graphics. onWifi
 * makes the shadow ConnectivityManager report a connected Wi-Fi network, and openChat sets up
 * ChatManager and calls startChat. startedWindow then builds the ChatActivity whose intent
 * startChat queued, and runFor pumps the main looper in real time so the SDK's background threads
 * can post back. The test chains these steps, then prints and renders the window; ChatMediaTest
 * reuses openChat, startedWindow and runFor.
 */
package app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

import app.chat2.ChatManager;
import app.model.ChatParams;
import cn.xiaoneng.activity.ChatActivity;
import com.cyvidor.mirror.Launch;

/**
 * A host app opening the chat through the SDK's facade: initSdk, login, startChat, which opens
 * ChatActivity. `mvn -q test -Dtest=ChatHost` runs it against the chat server that xnsdkconfig
 * names (ChatServer on 18765, started first), prints the window's texts after ten seconds and
 * saves the window to target/chat.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatHost {
    public static final String SITE = "kf_9001";
    public static final String SETTING = "kf_9001_1000";

    /** What the host app calls; startChat's code, 0 when the window is asked for. */
    public static int openChat(Context context, String uid, String name) {
        return openChat(context, uid, name, new ChatParams());
    }

    /** The same with the chat's parameters (a keyword to mark, ...). */
    public static int openChat(Context context, String uid, String name, ChatParams params) {
        ChatManager chat = ChatManager.getInstance();
        // initSdk and login run on every openChat call, not once per process.
        chat.initSdk(context, SITE, "appkey", 0, 0);
        chat.login(uid, name, 0);
        return chat.startChat(context, false, false, SETTING, "service", null, null, params, null);
    }

    /** The host's part: the device is on Wi-Fi. */
    static void onWifi(Context context) {
        // Builds a shadow NetworkInfo that is connected, available and of type Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo.getTypeName reads the mTypeName field, not the numeric type, so the name is
        // written separately through reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** The host's part: the activity the SDK started comes up. */
    static ChatActivity startedWindow(Application app) {
        // getNextStartedActivity removes the intent from the queue, so this has to run after
        // startChat and works once for each start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the window is laid out when this returns.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Runs the main looper while the SDK's threads work. */
    static void runFor(long millis) {
        // The loop is bounded by wall-clock time. idleFor advances the paused main looper by 50
        // ms, and the sleep gives background threads 50 real ms, so runFor(10000) makes about 100
        // rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of quietly cutting the wait short.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onWifi(app);
        System.out.println("startChat: " + openChat(app, "visitor1", "访客"));
        ChatActivity window = startedWindow(app);
        runFor(10000);
        View screen = window.getWindow().getDecorView();
        Launch.print(screen);
        // The bitmap takes the decor view's size from layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress fails. The target directory must
        // already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/chat.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
