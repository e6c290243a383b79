/*
 * Exercises the chat window's secondary screens and row actions by driving a real ChatActivity
 * through helpers inherited from ChatWindowBase (open, await, find, shows, started, newest,
 * tapLink and the shared server). withScene and openWithTip bring a window to a known state first.
 * answer feeds the evaluation screen's result back into the window, because Robolectric does not
 * deliver it by itself. evaluateEntry and evaluateLabel read the tool grid, and evaluation scans
 * the events the chat server recorded. Each test opens its own window under its own uid, so server
 * events can be told apart.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvidor.mirror.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.media.DefaultIcon;
import app.media.MediaSpec;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.activity.XNExplorerActivity;

/**
 * The chat window's screens and row actions (evaluation, leave message, links, copy), reached from
 * the window a host app opens through the facade (ChatHost), against the stand-in chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends ChatWindowBase {
    /** The window once the welcome shows and the session's scene came. */
    ChatActivity withScene(String uid) {
        // open comes from ChatWindowBase; the welcome text is what the chat server sends first, so
        // seeing it shows the window is talking to the server.
        ChatActivity window = open(uid);
        await("the welcome", () -> shows(window.messageListView, "Hello, how can we help?"));
        // The session's scene comes once the chat server has the visitor in its room.
        await("the session's scene", () -> window.session.evaluateType == 1);
        return window;
    }

    /** The window opened with the agent's status at the server, once its tip shows. */
    ChatActivity openWithTip(String uid, String status, String tip) {
        // Set before open so the very first status the window meets is this one and the matching
        // tip is drawn.
        server.agentStatus = status;
        ChatActivity window = open(uid);
        // find returns null until a row holding the tip exists; the row arrives asynchronously, so
        // the test polls instead of asserting.
        await("the tip " + tip, () -> find(window.messageListView, tip) != null);
        return window;
    }

    /** The explorer page the window started: the address it loaded. */
    String explored(ChatActivity window) {
        // started yields the activity of that class that the window launched; its WebView's last
        // loaded URL is the address the link led to.
        XNExplorerActivity explorer = started(window, XNExplorerActivity.class);
        return shadowOf(explorer.webView).getLastLoadedUrl();
    }

    /** The host's part: what the evaluation screen answered reaches the window that asked. */
    void answer(ChatActivity window, ValuationActivity valuation) {
        // The screen must already have set its result and finished; otherwise the result code read
        // below would be meaningless.
        assertTrue(valuation.isFinishing());
        // Pops the intent the window started for a result and hands the screen's result code back,
        // with no data; without this the window never learns about a submit or a cancel.
        Intent asked = shadowOf(window).getNextStartedActivityForResult().intent;
        shadowOf(window).receiveResult(asked, shadowOf(valuation).getResultCode(), null);
    }

    /** The place of the tool grid's evaluate entry, after opening the grid. */
    int evaluateEntry(ChatActivity window) {
        // The grid's children exist only while grid and panel are shown, so the more button is
        // clicked and 200 ms are run to lay it out.
        if (window.inputBar.toolGrid.getVisibility() != View.VISIBLE || window.inputBar.inputPanel.getVisibility() != View.VISIBLE) {
            window.inputBar.moreButton.performClick();
            ChatHost.runFor(200);
        }
        // Searches the adapter's items by type, so the index also locates the grid child whose
        // label evaluateLabel reads.
        for (int i = 0; i < window.inputBar.toolAdapter.getCount(); i++) {
            if (((MediaSpec) window.inputBar.toolAdapter.getItem(i)).type == DefaultIcon.DEFAULT_EVALUATE) {
                return i;
            }
        }
        // Fails the calling test when no item of the evaluate type is in the grid.
        throw new AssertionError("no evaluate entry");
    }

    /**
     * The label reflects whether an evaluation was already submitted, so the tests read it before
     * and after.
     */
    String evaluateLabel(ChatActivity window) {
        View entry = window.inputBar.toolGrid.getChildAt(evaluateEntry(window));
        return ((TextView) entry.findViewById(R.id.chat_tool_label)).getText().toString();
    }

    /**
     * Returns the first recorded event carrying an evaluate element, or null when none has reached
     * the server yet.
     */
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
        ChatActivity window = withScene("eval1");
        // Closing is tried only after the agent connected, when an evaluation is still pending.
        await("the agent connected", () -> window.session.isConnected);
        window.findViewById(R.id.xn_chat_close).performClick();
        ValuationActivity valuation = started(window, ValuationActivity.class);
        valuation.findViewById(R.id.xn_valuation_cancel).performClick();
        answer(window, valuation);
        // Gives any request a cancel might send a second to arrive, so the null check below really
        // shows that cancel sends nothing.
        ChatHost.runFor(1000);
        assertNull(evaluation());
        assertFalse(window.isFinishing());

        // A second close reopens the evaluation, which shows that cancelling did not mark it as
        // done.
        window.findViewById(R.id.xn_chat_close).performClick();
        valuation = started(window, ValuationActivity.class);
        valuation.findViewById(R.id.xn_valuation_mode_4).performClick();
        ((EditText) valuation.findViewById(R.id.xn_valuation_proposal)).setText("回复再快一点");
        valuation.findViewById(R.id.xn_valuation_submit).performClick();
        answer(window, valuation);
        await("the evaluation at the server", () -> evaluation() != null);
        // The evaluation event must hold the chosen mode as value 4 with its label, plus the typed
        // proposal on the next assertion.
        assertTrue(evaluation(), evaluation().contains("{\"value\":\"4\",\"text\":\"满意\"}"));
        assertTrue(evaluation(), evaluation().contains("回复再快一点"));
        await("the evaluated tip", () -> shows(window.messageListView, "感谢您的评价"));
        assertEquals("已评价", evaluateLabel(window));
    }

    @Test
    public void theEvaluateEntryOpensTheEvaluationAndSaysWhenItIsDone() {
        ChatActivity window = withScene("eval2");
        assertEquals("评价", evaluateLabel(window));
        int entry = evaluateEntry(window);
        // Position and id are both the entry's index, matching how the grid reports item clicks.
        window.inputBar.toolGrid.performItemClick(window.inputBar.toolGrid.getChildAt(entry), entry, entry);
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
        // The queued status produces a tip whose tappable text opens the leave-message form.
        ChatActivity window = openWithTip("leave1", "queued", "人在排队，您也可以留言");
        find(window.messageListView, "人在排队，您也可以留言").performClick();
        started(window, LeaveMsgActivity.class).finish();
        // The second window is opened only after shutDown, with another uid and the offline status
        // set first.
        shutDown();

        window = openWithTip("leave2", "offline", "客服暂时不在线，您可以留言");
        // find matches on a part of the row's text, so the tap lands on the same text view as the
        // whole tip.
        find(window.messageListView, "您可以留言").performClick();
        LeaveMsgActivity form = started(window, LeaveMsgActivity.class);
        ((EditText) form.findViewById(R.id.xn_leave_name)).setText("张三");
        ((EditText) form.findViewById(R.id.xn_leave_tel)).setText("13800138000");
        ((EditText) form.findViewById(R.id.xn_leave_content)).setText("请尽快回电");
        form.findViewById(R.id.xn_leave_submit).performClick();
        // The form finishes after the submit; the server event is checked only then.
        await("the form closed", form::isFinishing);
        // The server records a leave message as "leave", the name, a colon and the content.
        assertTrue(server.events.toString(), server.events.contains("leave 张三: 请尽快回电"));
        assertEquals("留言已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksInTheAgentsTextsOpenTheExplorerAPhoneNumberTheDialerAndAnAddressTheMail() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when the page
        // address is built.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            // Every path answers with this page; its title is what the link card is expected to
            // show.
            byte[] page = "<html><head><title>帮助中心</title></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            ChatActivity window = withScene("link1");
            server.command("text 详情见 http://www.example.com/help 谢谢");
            tapLink(newest(window, R.id.chat_agent_text, "详情见"));
            assertEquals("http://www.example.com/help", explored(window));

            // The xnlink=true prefix makes the text render into the robot options view, where the
            // phone number becomes a dial link with its dashes removed.
            server.command("text xnlink=true 客服热线 400-800-8888");
            tapLink(newest(window, R.id.chat_robot_options, "客服热线"));
            Intent dial = shadowOf(window).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4008008888", dial.getDataString());
            server.command("text xnlink=true 客服邮箱 help@example.com");
            tapLink(newest(window, R.id.chat_robot_options, "客服邮箱"));
            Intent mail = shadowOf(window).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:help@example.com", mail.getDataString());

            // The settings the SDK restores show link cards (isShowCard).
            SessionManager.getInstance().showCard = true;
            // Pointing at the local page lets the SDK fetch a real title for the card.
            String page = "http://127.0.0.1:" + site.getAddress().getPort() + "/help";
            server.command("text " + page);
            // Waits until the newest card shows the page's title, which proves the page was
            // fetched.
            newest(window, R.id.chat_card_title, "帮助中心");
            // Clicks the card body of the last row, the card just added.
            window.messageListView.getChildAt(window.messageListView.getChildCount() - 1).findViewById(R.id.chat_card_body).performClick();
            assertEquals(page, explored(window));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            site.stop(0);
        }
    }

    @Test
    public void longPressOnATextRowOpensTheCopyPopupWhoseCopyPutsTheTextOnTheClipboard() throws Exception {
        ChatActivity window = withScene("copy1");
        server.command("text 您的订单号是 A1234");
        // performLongClick returns true only when a listener handled the press.
        assertTrue(newest(window, R.id.chat_agent_text, "A1234").performLongClick());
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.chat_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the row's whole text, not only the order number.
        assertEquals("您的订单号是 A1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also dismisses the popup.
        assertFalse(popup.isShowing());
    }
}
