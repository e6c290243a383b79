/*
 * Runs the chat window end to end under Robolectric. Each test opens a window through ChatHost
 * with its own visitor id, then scripts the server with command strings or agentStatus. It waits
 * for titles, rows, logged visitor events or notifications. The tests cover connecting, queue and
 * offline tips, sending text and emoji, each agent message kind, paging back, retrying a failed
 * send, link spans and notifications. They also cover rebuilding sessions after endProcess has
 * dropped the SDK's singletons while its saved data remains.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.Supplier;

import app.chat.util.SdkUtils;
import app.chat2.ChatDispatcher;
import app.model.ChatParams;
import app.mqtt.ConnectionManager;
import app.util.AppUtils;
import cn.xiaoneng.activity.ChatActivity;

/**
 * The chat window as a host app opens it (ChatHost), against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest extends ChatWindowBase {
    @Test
    public void windowOpensAndConnectsToAnAgent() {
        ChatActivity window = open("window1");
        // The title turning into the agent's name is the first sign that an agent took the chat.
        await("the agent's name as the title", () -> "Agent Wang".equals(window.titleText.getText().toString()));
        await("the welcome", () -> shows(window.messageListView, "Hello, how can we help?"));
    }

    @Test
    public void withNoChatServerTheWindowOpensAndBackClosesIt() {
        // Nulls the static server, so setUp of the next test starts a new one.
        stopServer();
        ChatActivity window = open("window8");
        // Gives the SDK a second to try the missing server; the title keeps the default string.
        ChatHost.runFor(1000);
        assertEquals(window.getString(R.string.xn_chat_title), window.titleText.getText().toString());
        // Back only finishes the window. The session for ChatHost.SETTING stays, unlike the close
        // button further down, which also drops it.
        window.onBackPressed();
        assertTrue(window.isFinishing());
        assertNotNull(AppUtils.getInstance().getSession(ChatHost.SETTING));

        ChatActivity again = open("window8");
        again.findViewById(R.id.xn_chat_close).performClick();
        assertTrue(again.isFinishing());
        assertNull(AppUtils.getInstance().getSession(ChatHost.SETTING));
    }

    @Test
    public void windowTellsOfTheQueueAndOfNoAgent() {
        server.queue = 3;
        // A queued status with queue set makes the server report the place in line.
        server.agentStatus = "queued";
        ChatActivity window = open("window2");
        // The server's number waiting ahead plus the visitor's own place.
        await("the queue tip", () -> shows(window.messageListView, "您前面还有4人在排队，您也可以留言"));
        // Changed mid-test: the next status the window gets from the server is offline.
        server.agentStatus = "offline";
        await("the leave-message tip", () -> shows(window.messageListView, "客服暂时不在线，您可以留言"));
    }

    @Test
    public void visitorSendsTextAndEmojiFromTheInputBar() {
        ChatActivity window = connected("window3");
        window.inputBar.inputText.setText("where is my order?");
        window.inputBar.sendButton.performClick();
        await("the text at the agent", () -> sent("where is my order?") > 0);
        await("the text's row", () -> shows(window.messageListView, "where is my order?"));

        // The face button fills the pager. Item 1 on its first page is clicked, and the code it
        // inserts is what the following awaits look for.
        window.inputBar.faceButton.performClick();
        GridView faces = (GridView) window.inputBar.facePager.getChildAt(0);
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        window.inputBar.sendButton.performClick();
        await("the emoji at the agent", () -> sent("[大笑]") > 0);
        Supplier<CharSequence> row = () -> ((TextView) newest(window, R.id.chat_visitor_text)).getText();
        await("the emoji's row", () -> "[大笑]".equals(row.get().toString()));
        // The emoji code is four characters long and exactly one ImageSpan covers it.
        assertEquals(1, ((Spanned) row.get()).getSpans(0, 4, ImageSpan.class).length);
    }

    /** The newest row is the agent's: its name and avatar show. */
    void agentRow(ChatActivity window, int name, int avatar) {
        // Each row type has its own name and avatar ids, so the callers pass them in.
        assertEquals("Agent Wang", ((TextView) newest(window, name)).getText().toString());
        assertNotNull(((ImageView) newest(window, avatar)).getDrawable());
    }

    @Test
    public void agentMessagesArriveAsTheirOwnRows() throws Exception {
        ChatActivity window = connected("window4");
        View first = window.messageListView.getChildAt(0);
        // Child 0 is the welcome row; its time reads as two digits, a colon and two digits.
        assertTrue(((TextView) first.findViewById(R.id.chat_agent_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        server.command("text your order ships today");
        agentRow(window, R.id.chat_agent_name, R.id.chat_agent_avatar);
        assertEquals("your order ships today", ((TextView) newest(window, R.id.chat_agent_text)).getText().toString());

        // The Java literal holds a backslash and an n, not a newline. The row must end up with two
        // clickable options.
        server.command("text xnlink=true 请选择\\n[1]查订单\\n[2]退货");
        agentRow(window, R.id.chat_agent_name, R.id.chat_agent_avatar);
        Spanned options = (Spanned) ((TextView) newest(window, R.id.chat_robot_options)).getText();
        assertEquals(2, options.getSpans(0, options.length(), ClickableSpan.class).length);

        server.command("goods 1001 99.00 Blue Kettle");
        // A card row puts the card's title in the name slot and the sender's name in the card.
        agentRow(window, R.id.chat_card_title, R.id.chat_agent_avatar);
        assertEquals("99.00", ((TextView) newest(window, R.id.chat_card_desc)).getText().toString());

        // The file's path goes in the command; its three bytes are arbitrary content.
        server.command("picture " + file("box.png", new byte[]{1, 2, 3}));
        agentRow(window, R.id.chat_agent_pic_name, R.id.chat_agent_pic_avatar);
        newest(window, R.id.chat_agent_pic);

        server.command("voice " + file("hello.amr", amr(1)));
        agentRow(window, R.id.chat_agent_voice_name, R.id.chat_agent_media_avatar);
        // amr(1) is one second long, so the length label reads 1″.
        assertEquals("1″", ((TextView) newest(window, R.id.chat_agent_voice_length)).getText().toString().trim());

        server.command("video " + file("unboxing.mp4", new byte[]{4, 5}));
        newest(window, R.id.chat_agent_video_thumb);
        // A video row carries the media avatar, like the voice row before it.
        assertNotNull(((ImageView) newest(window, R.id.chat_agent_media_avatar)).getDrawable());

        // A file has no row of its own; the list goes on with the next text.
        server.command("file " + file("invoice.pdf", new byte[]{6}));
        server.command("text the invoice is attached");
        newest(window, R.id.chat_agent_text, "the invoice is attached");
    }

    @Test
    public void anAgentsTextChangesTheListOnlyWithTheNoticeToTheList() throws Exception {
        ChatActivity window = connected("window9");
        // The sleep blocks the test thread, so the main looper runs nothing while the SDK's
        // threads take the text in. Then a layout pass with a list 20 px shorter runs before the
        // looper does. The final check passes only if that layout does not lose the row the notice
        // brings.
        server.command("text between two frames");
        // The SDK's threads take the text in while the main thread runs nothing.
        Thread.sleep(2000);
        // The input bar grows by a line: the list is laid out again, a little shorter.
        window.messageListView.layout(window.messageListView.getLeft(), window.messageListView.getTop(), window.messageListView.getRight(), window.messageListView.getBottom() - 20);
        newest(window, R.id.chat_agent_text, "between two frames");
    }

    @Test
    public void aRobotsLinkTextShowsInTheRowOfTheOptionsBeforeIt() throws Exception {
        ChatActivity window = connected("window10");
        // Exactly one page of lines, with 100 ms of looper time between them to keep their order.
        for (int i = 1; i <= ChatActivity.PAGE_SIZE; i++) {
            server.command("text line " + i);
            ChatHost.runFor(100);
        }
        await("a full page", () -> shows(window.messageListView, "line " + ChatActivity.PAGE_SIZE));
        server.command("robot on");
        server.command("text xnlink=true 请选择\\n[1]查订单\\n[2]退货");
        server.command("text See [link manual 1]our agents[/link] now");
        // The link markup renders as plain words with the brackets gone.
        await("the link text", () -> shows(window.messageListView, "See our agents now"));
        // The page moves up a row: the link text takes the row the options had.
        server.command("text anything else?");
        // One more row pushes the oldest off the page. The link text must still show afterwards.
        newest(window, R.id.chat_agent_text, "anything else?");
        assertTrue(shows(window.messageListView, "See our agents now"));
    }

    @Test
    public void pullingTheListDownShowsTheEarlierPage() throws Exception {
        ChatActivity window = connected("window5");
        // 25 lines is more than PAGE_SIZE, and the adapter must hold only the newest page.
        for (int i = 1; i <= 25; i++) {
            server.command("text line " + i);
            ChatHost.runFor(100);
        }
        await("the last line", () -> shows(window.messageListView, "line 25"));
        assertEquals(ChatActivity.PAGE_SIZE, window.messageAdapter.getCount());

        // Scrolls to the top first, so the pull starts from the first row. It goes down at y = 10
        // and is dragged 390 px to y = 400.
        window.messageListView.setSelection(0);
        ChatHost.runFor(200);
        touch(window.messageListView, MotionEvent.ACTION_DOWN, 10);
        touch(window.messageListView, MotionEvent.ACTION_MOVE, 400);
        touch(window.messageListView, MotionEvent.ACTION_UP, 400);
        // Loading is done when the adapter holds every message the session has.
        await("the earlier page", () -> window.messageAdapter.getCount() == window.session.messageList.size());
        // pullState back at 0 means the pull gesture has ended.
        assertEquals(0, window.messageListView.pullState);
        window.messageListView.setSelection(0);
        // Child 0 is the welcome row, so the oldest line must sit at child 1.
        await("the first line under the welcome", () -> window.messageListView.getChildCount() > 1 && "line 1".equals(
                ((TextView) window.messageListView.getChildAt(1).findViewById(R.id.chat_agent_text)).getText().toString()));
    }

    @Test
    public void aFailedTextShowsTheRetryIconAndATapSendsItAgain() {
        server.agentStatus = "offline";
        ChatActivity window = open("window6");
        await("the leave-message tip", () -> shows(window.messageListView, "客服暂时不在线"));
        window.inputBar.inputText.setText("anyone there?");
        window.inputBar.sendButton.performClick();
        // Five tries, five seconds apart, find no chat to carry it.
        View row = (View) newest(window, R.id.chat_visitor_text).getParent().getParent();
        View retry = row.findViewById(R.id.chat_visitor_retry);
        // 40 seconds, because five tries five seconds apart exceed the 20-second default.
        await("the retry icon", 40, retry::isShown);
        View sending = row.findViewById(R.id.chat_visitor_sending);
        // The sending indicator is INVISIBLE, not GONE, once the tries have failed.
        assertEquals(View.INVISIBLE, sending.getVisibility());

        // The agent comes online before the tap, so the resent text finds a chat.
        server.agentStatus = "online";
        retry.performClick();
        await("the text at the agent", () -> sent("anyone there?") > 0);
        await("the text sent", () -> !retry.isShown() && !sending.isShown());
    }

    @Test
    public void rebuildSessionAfterARestartBringsBackTheSavedSession() throws Exception {
        ChatActivity window = connected("window7");
        server.command("text before the restart");
        await("the agent's text", () -> shows(window.messageListView, "before the restart"));
        // Kept before endProcess, which drops the objects that hold it.
        String chatSessionId = window.session.chatSessionId;
        endProcess();

        // Rebuilds from what the SDK saved, for ChatHost.SETTING and the same visitor id.
        assertTrue(SdkUtils.rebuildSession(application, true, ChatHost.SETTING, "window7"));
        app.chat2.ChatManager chat = app.chat2.ChatManager.getInstance();
        assertEquals(chatSessionId, chat.currentSession.chatSessionId);
        assertEquals(chat.currentSession, chat.getSession(ChatHost.SETTING));
        assertEquals(chatSessionId, AppUtils.getInstance().getSession(ChatHost.SETTING).tchatId);
        // 0 signals success, as with openChat; the window it starts is picked up next.
        assertEquals(0, chat.startChat(application, false, false, ChatHost.SETTING, "service", null, null, new ChatParams(), null));
        ChatActivity again = ChatHost.startedWindow(application);
        await("the kept text", () -> shows(again.messageListView, "before the restart"));
        again.inputBar.inputText.setText("still there?");
        again.inputBar.sendButton.performClick();
        await("the text at the agent", () -> sent("still there?") > 0);
        server.command("text after the restart");
        await("the agent's new text", () -> shows(again.messageListView, "after the restart"));
    }

    @Test
    public void rebuildWithNoActiveSettingBringsBackTheSavedSessions() {
        connected("window9");
        endProcess();
        // With a null setting, every saved session is rebuilt, including the one for
        // ChatHost.SETTING.
        assertTrue(SdkUtils.rebuildSession(application, true, null, "window9"));
        assertNotNull(AppUtils.getInstance().getSession(ChatHost.SETTING));
    }

    /** The process ends: its connections go, what the SDK saved stays. */
    static void endProcess() {
        // Sessions are destroyed while the singletons still exist; then every singleton is nulled,
        // so the next call builds fresh ones from saved data.
        AppUtils.getInstance().destroyAllSessions();
        app.chat.ChatManager.instance = null;
        SessionManager.instance = null;
        ConnectionManager.instance = null;
        app.chat2.ChatManager.instance = null;
        ChatDispatcher.instance = null;
    }

    @Test
    public void aRobotAnswersLinkKeepsItsSpanAfterTheWindowIsReopenedInANewProcess() throws Exception {
        ChatActivity window = connected("link1");
        server.command("robot on");
        // The transfer button shows only once the input bar has switched to robot mode.
        await("the robot's input bar", () -> window.inputBar.transferHumanButton.isShown());
        server.command("text See [link manual 1]our agents[/link] now");
        tapLink(newest(window, R.id.chat_agent_text, "See our agents now"));
        // The tap reaches the server as a visitor event with the link's words as its body. The
        // count goes from 1 here to 2 after the reopen.
        await("the link's notice at the server", () -> sent("our agents") == 1);

        endProcess();
        ChatActivity again = open("link1");
        await("the kept link", () -> shows(again.messageListView, "See our agents now"));
        tapLink(find(again.messageListView, "See our agents now"));
        await("the link's notice at the server again", () -> sent("our agents") == 2);
    }

    @Test
    public void anAgentsMessageRaisesTheNotificationAndItsTapOpensTheApp() throws Exception {
        connected("notify1");
        ShadowNotificationManager notices = shadowOf(application.getSystemService(NotificationManager.class));
        // Yields the first posted notification, or null while none is posted.
        Supplier<Notification> notice = () -> notices.getAllNotifications().isEmpty() ? null : notices.getAllNotifications().get(0);
        server.command("text your parcel is here");
        await("the notification", () -> notice.get() != null);
        assertEquals("Agent Wang", notice.get().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("your parcel is here", notice.get().extras.getString(Notification.EXTRA_TEXT));
        // number counts the unread agent messages, 1 here and 2 after the next text.
        assertEquals(1, notice.get().number);
        server.command("text and your invoice");
        await("the second message's count", () -> notice.get().number == 2);

        notice.get().contentIntent.send();
        // Gives the looper time to record the start the PendingIntent caused.
        ChatHost.runFor(200);
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
