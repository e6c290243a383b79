package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvidor.mirror.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import app.chat.util.SdkUtils;
import app.chat2.ChatDispatcher;
import app.media.DefaultIcon;
import app.media.MediaSpec;
import chatserver.ChatServer;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ValuationActivity;

/**
 * The chat window's screens and row actions (evaluation, leave message, links, copy), reached from
 * the window a host app opens through the facade (ChatHost), against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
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
        server.events.clear();
        server.agentStatus = "online";
    }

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
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ChatHost.runFor(100);
            if (done.get()) {
                return;
            }
        }
        fail("no " + what);
    }

    ChatActivity open(String uid) {
        assertEquals(0, ChatHost.openChat(application, uid, "访客"));
        ChatActivity window = ChatHost.startedWindow(application);
        await("the welcome", () -> ChatWindowTest.shows(window.s, "Hello, how can we help?"));
        return window;
    }

    /** The shown text view whose text contains text. */
    static TextView find(View view, String text) {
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

    /** The window opened with the agent's status at the server, once its tip shows. */
    ChatActivity openWithTip(String uid, String status, String tip) {
        server.agentStatus = status;
        assertEquals(0, ChatHost.openChat(application, uid, "访客"));
        ChatActivity window = ChatHost.startedWindow(application);
        await("the tip " + tip, () -> find(window.s, tip) != null);
        return window;
    }

    /** The host's part: the screen the window started comes up. */
    <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The host's part: what the evaluation screen answered reaches the window that asked. */
    void answer(ChatActivity window, ValuationActivity valuation) {
        assertTrue(valuation.isFinishing());
        Intent asked = shadowOf(window).getNextStartedActivityForResult().intent;
        shadowOf(window).receiveResult(asked, shadowOf(valuation).getResultCode(), null);
    }

    /** The place of the tool grid's evaluate entry, after opening the grid. */
    int evaluateEntry(ChatActivity window) {
        if (window.g.toolGrid.getVisibility() != View.VISIBLE || window.g.e.getVisibility() != View.VISIBLE) {
            window.g.m.performClick();
            ChatHost.runFor(200);
        }
        for (int i = 0; i < window.g.toolAdapter.getCount(); i++) {
            if (((MediaSpec) window.g.toolAdapter.getItem(i)).type == DefaultIcon.DEFAULT_EVALUATE) {
                return i;
            }
        }
        throw new AssertionError("no evaluate entry");
    }

    String evaluateLabel(ChatActivity window) {
        View entry = window.g.toolGrid.getChildAt(evaluateEntry(window));
        return ((TextView) entry.findViewById(R.id.chat_tool_label)).getText().toString();
    }

    String evaluation() {
        for (String event : server.events) {
            if (event.contains("<evaluate>")) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void closeWithEvaluationPendingOpensTheEvaluationWhoseSubmitReachesTheServer() {
        ChatActivity window = open("eval1");
        await("the agent connected, evaluation asked for", () -> window.B.isConnected && window.B.evaluateType == 1);
        // Close first asks whether to end the chat; the visitor stays, and closes again.
        window.findViewById(R.id.xn_chat_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelDialogButton).performClick();
        window.findViewById(R.id.xn_chat_close).performClick();
        ValuationActivity valuation = started(window, ValuationActivity.class);
        valuation.findViewById(R.id.xn_valuation_cancel).performClick();
        answer(window, valuation);
        ChatHost.runFor(1000);
        assertNull(evaluation());
        assertFalse(window.isFinishing());

        window.findViewById(R.id.xn_chat_close).performClick();
        valuation = started(window, ValuationActivity.class);
        valuation.findViewById(R.id.xn_valuation_mode_4).performClick();
        ((EditText) valuation.findViewById(R.id.xn_valuation_proposal)).setText("回复再快一点");
        valuation.findViewById(R.id.xn_valuation_submit).performClick();
        answer(window, valuation);
        await("the evaluation at the server", () -> evaluation() != null);
        assertTrue(evaluation(), evaluation().contains("{\"value\":\"4\",\"text\":\"满意\"}"));
        assertTrue(evaluation(), evaluation().contains("回复再快一点"));
        await("the evaluated tip", () -> ChatWindowTest.shows(window.s, "感谢您的评价"));
        assertEquals("已评价", evaluateLabel(window));
    }

    @Test
    public void theEvaluateEntryOpensTheEvaluationAndSaysWhenItIsDone() {
        ChatActivity window = open("eval2");
        assertEquals("评价", evaluateLabel(window));
        int entry = evaluateEntry(window);
        window.g.toolGrid.performItemClick(window.g.toolGrid.getChildAt(entry), entry, entry);
        ValuationActivity valuation = started(window, ValuationActivity.class);
        valuation.findViewById(R.id.xn_valuation_mode_5).performClick();
        valuation.findViewById(R.id.xn_valuation_submit).performClick();
        answer(window, valuation);
        await("the evaluation at the server", () -> evaluation() != null);
        assertTrue(evaluation(), evaluation().contains("{\"value\":\"5\",\"text\":\"非常满意\"}"));
        assertEquals("已评价", evaluateLabel(window));
    }

    @Test
    public void theLeaveMessageWordOfTheOfflineAndQueueTipsOpensTheFormThatReachesTheServer() {
        ChatActivity window = openWithTip("leave1", "queued", "人在排队，您也可以留言");
        find(window.s, "人在排队，您也可以留言").performClick();
        started(window, LeaveMsgActivity.class).finish();
        shutDown();

        window = openWithTip("leave2", "offline", "客服暂时不在线，您可以留言");
        find(window.s, "您可以留言").performClick();
        LeaveMsgActivity form = started(window, LeaveMsgActivity.class);
        ((EditText) form.findViewById(R.id.xn_leave_name)).setText("张三");
        ((EditText) form.findViewById(R.id.xn_leave_tel)).setText("13800138000");
        ((EditText) form.findViewById(R.id.xn_leave_content)).setText("请尽快回电");
        form.findViewById(R.id.xn_leave_submit).performClick();
        await("the form closed", form::isFinishing);
        assertTrue(server.events.toString(), server.events.contains("leave 张三: 请尽快回电"));
        assertEquals("留言已提交", ShadowToast.getTextOfLatestToast());
    }
}
