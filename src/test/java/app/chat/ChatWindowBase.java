/*
 * Shares the setup of the Robolectric chat window tests. One ChatServer per test class starts
 * lazily, on the port parsed from the SDK's saved flash server URL. Before each test it is reset
 * to an online human agent with an empty event log, and it stops after the class. Tests drive the
 * window through ChatHost and poll with await, which runs the main looper in 100 ms slices until a
 * condition holds or time runs out. The view helpers search the shown view tree or the newest list
 * row, and sent counts the visitor messages the server logged.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import app.chat.util.SdkUtils;
import app.chat2.ChatDispatcher;
import app.model.ChatParams;
import app.util.AppUtils;
import chatserver.ChatServer;
import cn.xiaoneng.activity.ChatActivity;

/**
 * What the chat window tests share: the stand-in chat server, the window a host app opens through
 * the facade (ChatHost), waiting on the SDK's threads, rows of the window and the server's events.
 */
public abstract class ChatWindowBase {
    /**
     * Static, so one server serves every test of a class. setUp starts it only while it is null,
     * and stopServer nulls it so the next class or test starts a new one.
     */
    static ChatServer server;
    Application application;

    /** The stand-in chat server on the port of the flash server that the SDK's settings name. */
    static ChatServer startServer(Context context) throws Exception {
        String url = context.getSharedPreferences("xnsdkconfig", 0).getString("xn_flashserver_url_online", "");
        return new ChatServer(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
    }

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Runs before every test, before the server or window is touched.
        ChatHost.onWifi(application);
        if (server == null) {
            // initConfig is called before startServer, which reads the flash server URL from the
            // xnsdkconfig preferences.
            SdkUtils.initConfig(application);
            server = startServer(application);
        }
        // The server outlives single tests, so these fields are put back every time. Tests that
        // set agentStatus or robot rely on this to not leak into the next test.
        server.agentStatus = "online";
        server.robot = false;
        server.events.clear();
    }

    /** The process ends: sessions are released and the SDK's singletons go. */
    @After
    public void shutDown() {
        // Runs after every test, so each test opens its window with fresh ChatManager and
        // ChatDispatcher singletons.
        ChatSdkTest.restart();
        app.chat2.ChatManager.instance = null;
        ChatDispatcher.instance = null;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    void await(String what, Supplier<Boolean> done) {
        await(what, 20, done);
    }

    void await(String what, int seconds, Supplier<Boolean> done) {
        // The deadline is fixed once; seconds * 1000L is computed as a long. Each pass runs 100 ms
        // of the main looper before checking, so even a condition already true costs one slice.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            ChatHost.runFor(100);
            if (done.get()) {
                return;
            }
        }
        // Reached only when the deadline passes with done still false; the message reads, for
        // example, "no the agent".
        fail("no " + what);
    }

    /** The host opens the chat with these parameters; the window comes up. */
    ChatActivity open(String uid, ChatParams params) {
        // openChat must return 0, and startedWindow then yields the activity it launched.
        assertEquals(0, ChatHost.openChat(application, uid, "访客", params));
        return ChatHost.startedWindow(application);
    }

    ChatActivity open(String uid) {
        return open(uid, new ChatParams());
    }

    /** Opened and in the chat with the agent. */
    ChatActivity connected(String uid, ChatParams params) {
        return connected(open(uid, params));
    }

    ChatActivity connected(String uid) {
        return connected(uid, new ChatParams());
    }

    /** The window once the agent is there and the visitor logged in to the chat server. */
    ChatActivity connected(ChatActivity window) {
        // Both parts must hold at once: the session reports isConnected and the title shows the
        // agent's name.
        await("the agent", () -> window.session.isConnected && "Agent Wang".equals(window.titleText.getText().toString()));
        // Waits until the SDK's current session reaches status value 9, which this base treats as
        // logged in.
        await("login to the chat server", () -> AppUtils.getInstance().currentSession.status == 9);
        return window;
    }

    /** The host's part: the screen the activity started comes up. */
    <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the following start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown text view whose text contains text. */
    static TextView find(View view, String text) {
        // A hidden view prunes its whole subtree. Otherwise the search is depth-first in child
        // order, matches on contains rather than equals, and returns the first hit.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the link in the text view's text. */
    static void tapLink(View text) {
        Spanned spanned = (Spanned) ((TextView) text).getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Fails unless the text holds exactly one ClickableSpan.
        assertEquals(1, links.length);
        links[0].onClick(text);
    }

    static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The view with the id in the newest row, null while there is none. */
    static View inNewest(ChatActivity window, int id) {
        // On an empty list the index is -1, and getChildAt returns null. Only laid-out children
        // count, so this is the last row on screen.
        View row = window.messageListView.getChildAt(window.messageListView.getChildCount() - 1);
        return row == null ? null : row.findViewById(id);
    }

    /** The newest row, once it holds the view with the id: that view. */
    View newest(ChatActivity window, int id) {
        Supplier<View> view = () -> inNewest(window, id);
        // The resource entry name only labels the failure message.
        await("a row with " + application.getResources().getResourceEntryName(id), () -> view.get() != null && view.get().isShown());
        return view.get();
    }

    /** The newest row, once its view with the id shows the text: that view. */
    TextView newest(ChatActivity window, int id, String text) {
        Supplier<TextView> view = () -> (TextView) inNewest(window, id);
        // Both isShown and the text are checked on each poll, because a recycled row can hold the
        // id before it shows the new text.
        await("a row showing " + text, () -> view.get() != null && view.get().isShown()
                && view.get().getText().toString().contains(text));
        return view.get();
    }

    /** How often the visitor's messages carried the text. */
    static long sent(String text) {
        // Counts events that start with "visitor " and have the text directly between '>' and '<'.
        // A body of "hi there" does not count for "hi".
        return server.events.stream().filter(e -> e.startsWith("visitor ") && e.contains(">" + text + "<")).count();
    }

    File file(String name, byte[] data) throws Exception {
        File file = new File(application.getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** AMR-NB of the seconds: the header and 50 frames of mode 7 a second. */
    static byte[] amr(int seconds) {
        // One second gives 6 + 50 × 32 = 1606 bytes: the six-byte magic, then fifty 32-byte
        // frames.
        byte[] amr = new byte[6 + seconds * 50 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            // Only the first byte of each frame is set; the rest stay zero.
            amr[i] = 0x3c;
        }
        return amr;
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. x is fixed at 50, and metaState is 0. The event
        // is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
