/*
 * Tests what the visitor can do in the chat window besides writing, on windows opened through
 * ChatWindowBase's open and connected against the shared chat server. The tests trigger the
 * window's own views and wait for the server's recorded events. events and ended count those
 * events, so each check reads how many times something was sent rather than whether it was sent at
 * all. Every test uses its own uid, which keeps the counts apart.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvidor.mirror.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.ui2.ConfirmDialog;
import app.chat3.DebugLog;
import app.model.ChatParams;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;

/**
 * What the visitor does in the chat window besides writing (opened as ChatHost does), against the
 * stand-in chat server: tools, robot options and the switch to a human, keyword and statistics of
 * text rows, close and back, the debug panel and a tap on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowActionsTest extends ChatWindowBase {
    /**
     * Counts events by prefix; the tests assert exact counts to catch repeats as well as
     * omissions.
     */
    static long events(String line) {
        return server.events.stream().filter(e -> e.startsWith(line)).count();
    }

    /** How often the visitor's chat was ended at the server. */
    static long ended(String uid) {
        // The uid is matched with the leading underscore and the closing quote, so "close1" never
        // counts an end for "close10" or "xclose1".
        return server.events.stream().filter(e -> e.startsWith("remoteEndConnection") && e.contains("_" + uid + "\"")).count();
    }

    @Test
    public void toolGridOpensTheScreensOfItsEntries() {
        ChatActivity window = open("tools1");
        window.inputBar.moreButton.performClick();
        // Gives the panel 200 ms to open before its children are read.
        ChatHost.runFor(200);
        GridView grid = window.inputBar.toolGrid;
        // The expected screens in grid order: album, camera, evaluation.
        Class<?>[] screens = {ShowAlbumActivity.class, ShowCameraActivity.class, ValuationActivity.class};
        assertEquals(screens.length, grid.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        }
        // Choosing an entry hides the input panel.
        assertEquals(View.GONE, window.inputBar.inputPanel.getVisibility());
    }

    @Test
    public void robotOptionIsSentAndTheSwitchToAHumanSendsItsNoticeAndSwapsTheInputBar() throws Exception {
        ChatActivity window = connected("robot1");
        server.command("robot on");
        // The robot's input bar shows the transfer button and hides the voice toggle; the last
        // await checks the reverse.
        await("the robot's input bar", () -> window.inputBar.transferHumanButton.isShown() && window.inputBar.voiceToggle.getVisibility() == View.GONE);
        // The doubled backslash sends a literal backslash n through the command, which the options
        // text is expected to render as separate options.
        server.command("text xnlink=true 请选择：\\n[1]查订单\\n[2]查物流");
        await("the options", () -> find(window.messageListView, "查物流") != null);
        TextView options = find(window.messageListView, "查物流");
        for (URLSpan option : ((Spanned) options.getText()).getSpans(0, options.length(), URLSpan.class)) {
            // Only the span whose URL is the chosen option is clicked, so the other option must
            // stay unsent.
            if (option.getURL().equals("查物流")) {
                option.onClick(options);
            }
        }
        await("the option at the server", () -> sent("查物流") == 1);
        assertEquals(0, sent("查订单"));

        window.inputBar.transferHumanButton.performClick();
        // The transfer notice is the text of this string resource.
        String transfer = window.getString(R.string.chat_transfer_human);
        await("the transfer notice at the server", () -> sent(transfer) == 1);
        server.command("robot off");
        await("the human's input bar", () -> window.inputBar.voiceToggle.isShown() && window.inputBar.transferHumanButton.getVisibility() == View.GONE);
    }

    @Test
    public void keywordIsHighlightedAndASystemMessageReportsItsCodeOnce() throws Exception {
        ChatParams params = new ChatParams();
        params.keyword = "订单";
        ChatActivity window = connected("keyword1", params);
        server.command("text 您的订单已发货");
        server.command("text systype=3 机器人为您服务");
        await("both rows", () -> find(window.messageListView, "订单已发货") != null && find(window.messageListView, "机器人为您服务") != null);
        Spanned text = (Spanned) find(window.messageListView, "订单已发货").getText();
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one span covers exactly the keyword from the params.
        assertEquals(1, marks.length);
        assertEquals("订单", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());

        // The system message row reports statistic 23 once when it is shown.
        await("the system message's code", () -> events("statistic 23") == 1);
        // Rebinding every row and running a second checks that redrawing does not report the code
        // again.
        window.messageAdapter.notifyDataSetChanged();
        ChatHost.runFor(1000);
        assertEquals(1, events("statistic 23"));
    }

    @Test
    public void closeAsksToConfirmThenEndsTheChatOnTheServer() throws Exception {
        ChatActivity window = connected("close1");
        server.command("evaluation off");
        // With evaluation off, closing asks for a confirmation instead of opening the evaluation
        // screen.
        await("the scene without evaluation", () -> window.session.evaluateType == 0);
        window.findViewById(R.id.xn_chat_close).performClick();
        assertTrue(ConfirmDialog.instance.isShowing());
        // Until confirmed, the window stays open.
        assertFalse(window.isFinishing());
        ConfirmDialog.instance.confirmButton.performClick();
        assertTrue(window.isFinishing());
        // Confirming ends the chat on the server exactly once.
        await("the chat's end at the server", () -> ended("close1") == 1);
    }

    @Test
    public void backKeepsTheSessionAndReopeningShowsItsMessages() throws Exception {
        ChatActivity window = connected("back1");
        server.command("text 请稍等");
        await("the agent's text", () -> find(window.messageListView, "请稍等") != null);
        // Back finishes the window but must not end the chat; the test checks this at the end.
        window.onBackPressed();
        assertTrue(window.isFinishing());

        ChatActivity again = open("back1");
        // The reopened window shows the text kept from the earlier session.
        await("the kept text", () -> find(again.messageListView, "请稍等") != null);
        assertEquals(0, ended("back1"));
    }

    @Test
    public void debugLongPressesToggleThePanelAndDebugModeAndATapOnTheListHidesKeyboardAndPanel() {
        ChatActivity window = open("debug1");
        // Long presses on the title show and hide the debug panel in turn; a tap on the panel also
        // hides it.
        window.titleText.performLongClick();
        assertEquals(View.VISIBLE, window.debugPanel.getVisibility());
        assertTrue(window.debugText.getText().toString().startsWith(window.getString(R.string.chat_debug_prefix)));
        window.titleText.performLongClick();
        assertEquals(View.GONE, window.debugPanel.getVisibility());
        window.titleText.performLongClick();
        window.debugPanel.performClick();
        assertEquals(View.GONE, window.debugPanel.getVisibility());
        // The long presses from here on are checked against DebugLog.enabled, which must go false,
        // true, false.
        window.titleText.performLongClick();
        assertFalse(DebugLog.enabled);
        window.titleText.performLongClick();
        assertTrue(DebugLog.enabled);
        window.titleText.performLongClick();
        assertFalse(DebugLog.enabled);

        // The face button opens the input panel, and the keyboard is shown by hand, so that both
        // are open before the tap.
        window.inputBar.faceButton.performClick();
        InputMethodManager keyboard = window.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(window.inputBar.inputText, 0);
        assertEquals(View.VISIBLE, window.inputBar.inputPanel.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point form a tap on the list, which must close both the
        // panel and the keyboard.
        window.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.messageListView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, window.inputBar.inputPanel.getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
