package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.mirror.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import app.chat.util.SdkUtils;
import app.chat2.ChatDispatcher;
import app.model.ChatParams;
import app.mqtt.ConnectionManager;
import app.util.AppUtils;
import chatserver.ChatServer;
import cn.xiaoneng.activity.ChatActivity;

/**
 * The chat window as a host app opens it (ChatHost), against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {
    static ChatServer server;
    Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ChatHost.onWifi(application);
        if (server == null) {
            SdkUtils.initConfig(application);
            String url = application.getSharedPreferences("xnsdkconfig", 0).getString("xn_flashserver_url_online", "");
            server = new ChatServer(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
        }
        server.agentStatus = "online";
    }

    /** The process ends: sessions are released and the SDK's singletons go. */
    @After
    public void shutDown() {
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
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            ChatHost.runFor(100);
            if (done.get()) {
                return;
            }
        }
        fail("no " + what);
    }

    static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void windowOpensAndConnectsToAnAgent() {
        assertEquals(0, ChatHost.openChat(application, "window1", "访客"));
        ChatActivity window = ChatHost.startedWindow(application);
        await("the agent's name as the title", () -> "Agent Wang".equals(window.e.getText().toString()));
        await("the welcome", () -> shows(window.s, "Hello, how can we help?"));
        assertEquals(View.GONE, window.j.getVisibility());
    }

    @Test
    public void windowTellsOfTheQueueAndOfNoAgent() {
        server.queue = 3;
        server.agentStatus = "queued";
        ChatHost.openChat(application, "window2", "访客");
        ChatActivity window = ChatHost.startedWindow(application);
        // The server's number waiting ahead plus the visitor's own place.
        await("the queue tip", () -> shows(window.s, "您前面还有4人在排队，您也可以留言"));
        server.agentStatus = "offline";
        await("the leave-message tip", () -> shows(window.s, "客服暂时不在线，您可以留言"));
    }

    @Test
    public void visitorSendsTextAndEmojiFromTheInputBar() {
        ChatHost.openChat(application, "window3", "访客");
        ChatActivity window = ChatHost.startedWindow(application);
        await("the agent", () -> window.B.isConnected);
        window.g.s.setText("where is my order?");
        window.g.sendButton.performClick();
        await("the text at the agent", () -> server.events.stream().anyMatch(e -> e.endsWith(">where is my order?</msg>")));
        await("the text's row", () -> shows(window.s, "where is my order?"));

        window.g.faceButton.performClick();
        GridView faces = (GridView) window.g.facePager.getChildAt(0);
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        window.g.sendButton.performClick();
        await("the emoji at the agent", () -> server.events.stream().anyMatch(e -> e.endsWith(">[大笑]</msg>")));
        Supplier<CharSequence> row = () -> ((TextView) newest(window, R.id.chat_visitor_text)).getText();
        await("the emoji's row", () -> "[大笑]".equals(row.get().toString()));
        assertEquals(1, ((Spanned) row.get()).getSpans(0, 4, ImageSpan.class).length);
    }

    /** The newest row, once it holds the view with the id: that view. */
    View newest(ChatActivity window, int id) {
        Supplier<View> view = () -> {
            View row = window.s.getChildAt(window.s.getChildCount() - 1);
            return row == null ? null : row.findViewById(id);
        };
        await("a row with " + application.getResources().getResourceEntryName(id), () -> view.get() != null && view.get().isShown());
        return view.get();
    }

    /** The newest row is the agent's: its name and avatar show. */
    void agentRow(ChatActivity window, int name, int avatar) {
        assertEquals("Agent Wang", ((TextView) newest(window, name)).getText().toString());
        assertNotNull(((ImageView) newest(window, avatar)).getDrawable());
    }

    File file(String name, byte[] data) throws Exception {
        File file = new File(application.getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void agentMessagesArriveAsTheirOwnRows() throws Exception {
        ChatHost.openChat(application, "window4", "访客");
        ChatActivity window = ChatHost.startedWindow(application);
        await("the agent", () -> window.B.isConnected);
        View first = window.s.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.chat_agent_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        server.command("text your order ships today");
        agentRow(window, R.id.chat_agent_name, R.id.chat_agent_avatar);
        assertEquals("your order ships today", ((TextView) newest(window, R.id.chat_agent_text)).getText().toString());

        server.command("text xnlink=true 请选择\\n[1]查订单\\n[2]退货");
        agentRow(window, R.id.chat_agent_name, R.id.chat_agent_avatar);
        Spanned options = (Spanned) ((TextView) newest(window, R.id.chat_robot_options)).getText();
        assertEquals(2, options.getSpans(0, options.length(), ClickableSpan.class).length);

        server.command("goods 1001 99.00 Blue Kettle");
        // A card row puts the card's title in the name slot and the sender's name in the card.
        agentRow(window, R.id.chat_card_title, R.id.chat_agent_avatar);
        assertEquals("99.00", ((TextView) newest(window, R.id.chat_card_desc)).getText().toString());

        server.command("picture " + file("box.png", new byte[]{1, 2, 3}));
        agentRow(window, R.id.chat_agent_pic_name, R.id.chat_agent_pic_avatar);
        newest(window, R.id.chat_agent_pic);

        byte[] amr = new byte[6 + 50 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            amr[i] = 0x3c;
        }
        server.command("voice " + file("hello.amr", amr));
        agentRow(window, R.id.chat_agent_voice_name, R.id.chat_agent_media_avatar);
        assertEquals("1″", ((TextView) newest(window, R.id.chat_agent_voice_length)).getText().toString().trim());

        server.command("video " + file("unboxing.mp4", new byte[]{4, 5}));
        newest(window, R.id.chat_agent_video_thumb);
        assertNotNull(((ImageView) newest(window, R.id.chat_agent_media_avatar)).getDrawable());
    }

    void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingTheListDownShowsTheEarlierPage() throws Exception {
        ChatHost.openChat(application, "window5", "访客");
        ChatActivity window = ChatHost.startedWindow(application);
        await("the agent", () -> window.B.isConnected);
        for (int i = 1; i <= 25; i++) {
            server.command("text line " + i);
            ChatHost.runFor(100);
        }
        await("the last line", () -> shows(window.s, "line 25"));
        assertEquals(ChatActivity.PAGE_SIZE, window.t.getCount());

        window.s.setSelection(0);
        ChatHost.runFor(200);
        touch(window.s, MotionEvent.ACTION_DOWN, 10);
        touch(window.s, MotionEvent.ACTION_MOVE, 400);
        touch(window.s, MotionEvent.ACTION_UP, 400);
        await("the earlier page", () -> window.t.getCount() == window.B.messageList.size());
        assertEquals(0, window.s.i);
        window.s.setSelection(0);
        await("the first line under the welcome", () -> window.s.getChildCount() > 1 && "line 1".equals(
                ((TextView) window.s.getChildAt(1).findViewById(R.id.chat_agent_text)).getText().toString()));
    }

    @Test
    public void aFailedTextShowsTheRetryIconAndATapSendsItAgain() {
        server.agentStatus = "offline";
        ChatHost.openChat(application, "window6", "访客");
        ChatActivity window = ChatHost.startedWindow(application);
        await("the leave-message tip", () -> shows(window.s, "客服暂时不在线"));
        window.g.s.setText("anyone there?");
        window.g.sendButton.performClick();
        // Five tries, five seconds apart, find no chat to carry it.
        View row = (View) newest(window, R.id.chat_visitor_text).getParent().getParent();
        View retry = row.findViewById(R.id.chat_visitor_retry);
        await("the retry icon", 40, retry::isShown);
        View sending = row.findViewById(R.id.chat_visitor_sending);
        assertEquals(View.INVISIBLE, sending.getVisibility());

        server.agentStatus = "online";
        retry.performClick();
        await("the text at the agent", () -> server.events.stream().anyMatch(e -> e.endsWith(">anyone there?</msg>")));
        await("the text sent", () -> !retry.isShown() && !sending.isShown());
    }

    @Test
    public void rebuildSessionAfterARestartBringsBackTheSavedSession() throws Exception {
        ChatHost.openChat(application, "window7", "访客");
        ChatActivity window = ChatHost.startedWindow(application);
        await("the agent", () -> window.B.isConnected);
        server.command("text before the restart");
        await("the agent's text", () -> shows(window.s, "before the restart"));
        String chatSessionId = window.B.accountId;
        // The process ends: its connections go, what the SDK saved stays.
        AppUtils.getInstance().destroyAllSessions();
        app.chat.ChatManager.instance = null;
        SessionManager.instance = null;
        ConnectionManager.instance = null;
        app.chat2.ChatManager.instance = null;
        ChatDispatcher.instance = null;

        assertTrue(SdkUtils.rebuildSession(application, true, ChatHost.SETTING, "window7"));
        app.chat2.ChatManager chat = app.chat2.ChatManager.getInstance();
        assertEquals(chatSessionId, chat.currentSession.accountId);
        assertEquals(chat.currentSession, chat.getSession(ChatHost.SETTING));
        assertEquals(chatSessionId, AppUtils.getInstance().getSession(ChatHost.SETTING).tchatId);
        assertEquals(0, chat.startChat(application, false, false, ChatHost.SETTING, "service", null, null, new ChatParams(), null));
        ChatActivity again = ChatHost.startedWindow(application);
        await("the kept text", () -> shows(again.s, "before the restart"));
    }
}
