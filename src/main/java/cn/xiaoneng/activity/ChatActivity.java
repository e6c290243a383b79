/*
 * Builds the chat screen around one ChatSession, looked up by the intent's setting id, and
 * finishes at once when there is none. onCreate wires up the views, the message adapter and the
 * listeners. The remaining methods are callbacks that redraw the list on the UI thread or update
 * the title, goods bar and evaluation state. The activity registers itself with ChatManager on
 * create and resume, and clears that field on destroy or close only if it still points here, so an
 * older window cannot unregister a newer one. History paging works by setting the adapter's
 * pagesize to PAGE_SIZE rows per page.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvidor.mirror.R;

import app.chat.ui.ChatBackClickListener;
import app.chat.ui.ChatCloseClickListener;
import app.chat.ui.DebugLongClickListener;
import app.chat.ui.HidePanelClickListener;
import app.chat.ui.KeyboardHideListener;
import app.chat.ui.LinkClickListener;
import app.chat.ui.LoadMoreTask;
import app.chat.ui2.ConfirmDialog;
import app.chat2.ChatManager;
import app.chat2.ChatSession;
import app.model.BaseUser;
import app.util.AppUtils;
import app.valuation.popup.MessageAdapter;
import app.voice.VoiceRecordButton;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.PullToRefreshListView;

/**
 * The chat window. startChat opens it with the extras "model" (chatMode) and "settingid", the key
 * of its session in app.chat2.ChatManager's sessions. While it is open it is that manager's
 * chatActivity, so the session's callbacks reach it; it shows the session's messages
 * (messageAdapter in messageListView) a page (PAGE_SIZE rows) at a time, historyPages pages, and
 * sends what the input bar gives.
 */
public class ChatActivity extends Activity {
    /** rows of one history page */
    public static final int PAGE_SIZE = 20;

    /** 0: links open and agents' messages set the title; 1: scene and evaluation settings are ignored */
    public int chatMode;
    /**
     * Null when the setting id matched no session; onCreate then returns before any view is set
     * up.
     */
    public ChatSession session;
    /** history pages shown */
    public int historyPages = 1;
    /** the agent's user type, 1 for the robot */
    public int agentUserType;
    /** long presses on the title: the fifth turns debug mode on, the sixth off */
    public int titleLongPresses;
    public TextView titleText;
    public FaceRelativeLayout inputBar;
    /** the debug panel and its text */
    public View debugPanel;
    public TextView debugText;
    /** a view that, while shown, holds back and close; the window shows none, so it stays null */
    public View overlay;
    /** the goods bar: the item the session is about */
    public View goodsBar;
    public PullToRefreshListView messageListView;
    public MessageAdapter messageAdapter;
    /** what the next long press does to the open debug panel: GONE closes it */
    public int debugPressVisibility = View.GONE;
    /** the panel's text before the debug text, and the text of the last press */
    public String savedPanelText = "";
    public String lastPanelText = "";
    public TextView goodsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives mode 0 and a null setting id.
        chatMode = getIntent().getIntExtra("model", 0);
        session = ChatManager.getInstance().getSession(getIntent().getStringExtra("settingid"));
        if (session == null) {
            // Returning here leaves every view field null, so none of the setup below may run for
            // a missing session.
            finish();
            return;
        }
        // The activity is registered before its layout exists; refreshList's null check covers
        // callbacks that arrive in that gap.
        ChatManager.getInstance().chatActivity = this;
        setContentView(R.layout.xn_chat_activity);
        titleText = (TextView) findViewById(R.id.xn_chat_title);
        inputBar = (FaceRelativeLayout) findViewById(R.id.xn_input_bar);
        debugPanel = findViewById(R.id.xn_debug_panel);
        debugText = (TextView) findViewById(R.id.xn_debug_text);
        goodsBar = findViewById(R.id.xn_goods_bar);
        goodsText = (TextView) findViewById(R.id.xn_goods_text);
        messageListView = (PullToRefreshListView) findViewById(R.id.lvMessageContainer);

        titleText.setText(TextUtils.isEmpty(session.sessionTitle) ? getString(R.string.xn_chat_title) : session.sessionTitle);
        messageAdapter = new MessageAdapter(this, session, 0, this);
        // With historyPages at 1, the adapter starts limited to 20 rows.
        messageAdapter.pagesize = PAGE_SIZE * historyPages;
        messageListView.setAdapter(messageAdapter);
        messageListView.setSelection(messageAdapter.getCount() - 1);
        messageListView.setOnTouchListener(new KeyboardHideListener(this));
        // A pull posts a LoadMoreTask to the list's queue rather than running it inside the
        // refresh callback, so loading starts after the current UI work.
        messageListView.onRefresh = new Runnable() {
            public void run() {
                messageListView.post(new LoadMoreTask(ChatActivity.this));
            }
        };
        findViewById(R.id.xn_chat_back).setOnClickListener(new ChatBackClickListener(this));
        findViewById(R.id.xn_chat_close).setOnClickListener(new ChatCloseClickListener(this));
        titleText.setOnLongClickListener(new DebugLongClickListener(this));
        debugPanel.setOnClickListener(new HidePanelClickListener(this));
        // The button is constructed and not stored; whatever it sets up happens in its
        // constructor.
        new VoiceRecordButton(this, inputBar);
        // This runs last because it needs goodsBar and goodsText, which are found above.
        showGoods(session);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on resume makes this window the callback target again if another one
        // took that place meanwhile.
        ChatManager.getInstance().chatActivity = this;
        // AppUtils keeps the window status: 1 while this window is in front, and 4 from onPause.
        AppUtils.getInstance().setWindowStatus(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.getInstance().setWindowStatus(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ChatManager.getInstance().chatActivity == this) {
            ChatManager.getInstance().chatActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same listener as the back button, by performing its click, so both
        // paths behave alike.
        findViewById(R.id.xn_chat_back).performClick();
    }

    /** Shows page pages of history: to its end, or keeping the rows shown before the earlier page came in. */
    public static void showHistoryPages(ChatActivity activity, int pages, Boolean toEnd) {
        // For example, 3 pages set pagesize to 60.
        activity.messageAdapter.pagesize = PAGE_SIZE * pages;
        activity.messageAdapter.notifyDataSetChanged();
        if (toEnd) {
            activity.messageListView.setSelection(activity.messageAdapter.getCount() - 1);
        } else {
            // rowsBeforeLoad is the row count before the earlier page came in, so the difference
            // is where the old top row now sits: 40 rows after loading with 20 before gives
            // position 20, and a negative result is clamped to 0.
            activity.messageListView.setSelection(Math.max(0, activity.messageAdapter.getCount() - activity.session.rowsBeforeLoad));
        }
    }

    /** Closes the window. */
    public void closeWindow() {
        // Unregistering here stops session callbacks from reaching this window before finish takes
        // effect.
        if (ChatManager.getInstance().chatActivity == this) {
            ChatManager.getInstance().chatActivity = null;
        }
        finish();
    }

    /**
     * True when closing waits for the visitor: a connected chat asks first whether to end it
     * (ConfirmDialog, whose buttons finish the job), unless the close opens the evaluation first.
     */
    public boolean confirmEndChat() {
        // For example, a connected session with evaluateType 1 and isVisible false returns false
        // with no dialog, while the same session with isVisible true shows it.
        if (session == null || !session.isConnected || (session.evaluateType == 1 && !session.isVisible)) {
            return false;
        }
        // The method returns true right after show; ending or keeping the chat is left to
        // ChatActivityCallback, which receives this activity.
        ConfirmDialog.create(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert, getString(R.string.xn_end_chat_ask),
                getString(R.string.xn_end_chat_confirm), getString(R.string.xn_end_chat_cancel),
                new ChatActivityCallback(this)).show();
        return true;
    }

    /** An SDK code: the list is redrawn. */
    public void onCode() {
        // refreshList hands its work to the UI thread, so this and the callbacks below may be
        // called from any thread.
        refreshList();
    }

    /** A notice from the server: the list is redrawn. */
    public void onNotice() {
        refreshList();
    }

    /** An agent's details changed: names and avatars are redrawn. */
    public void onUserLoaded() {
        refreshList();
    }

    /** A request's result: the list is redrawn. */
    public void onResult() {
        refreshList();
    }

    /** An agent joined the chat: kept in the session's channels, and its name is the title. */
    public void onUserJoined(final String uid, final BaseUser user, boolean finalUser) {
        // The member map write and the title change both run on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // A null uid skips storing the member, but a user with a name still sets the
                // title; a null user does neither.
                if (uid != null && user != null) {
                    session.members.put(uid, user);
                }
                // Only in chatMode 0 does an agent's name replace the title; it is stored in the
                // session as well as shown.
                if (chatMode == 0 && user != null && !TextUtils.isEmpty(user.userName)) {
                    session.sessionTitle = user.userName;
                    titleText.setText(session.sessionTitle);
                }
            }
        });
    }

    /** First load, step one: done once per session. */
    public void endFirstLoad(ChatSession session) {
        // Nothing in this class sets the flag back to true.
        session.isFirstLoad = false;
    }

    /** First load, step two: the session's title. */
    public void showSessionTitle(ChatSession session) {
        // An empty title leaves whatever the title view already shows.
        if (!TextUtils.isEmpty(session.sessionTitle)) {
            titleText.setText(session.sessionTitle);
        }
    }

    /** First load, step three: the newest row in view. */
    public void scrollToNewest(ChatSession session) {
        messageListView.setSelection(messageAdapter.getCount() - 1);
    }

    /** The session's item came: the goods bar shows it and opens its page. */
    public void showGoods(ChatSession session) {
        // The bar is hidden when there is no item or the item has no name, so a price or URL alone
        // shows nothing.
        if (session == null || session.itemInfo == null || TextUtils.isEmpty(session.itemInfo.name)) {
            goodsBar.setVisibility(View.GONE);
            return;
        }
        // For example, name "Cup" with price "9.90" shows "Cup  ¥9.90", with two spaces, and an
        // empty price shows the name alone.
        goodsText.setText(session.itemInfo.name + (TextUtils.isEmpty(session.itemInfo.price) ? "" : "  ¥" + session.itemInfo.price));
        // The listener is replaced on each call, so a tap opens the URL of the latest item.
        goodsBar.setOnClickListener(new LinkClickListener(this, session.itemInfo.url, session.itemInfo));
        goodsBar.setVisibility(View.VISIBLE);
    }

    /** The evaluation screen's answer: 100 when the evaluation went out. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with result code 100 marks the session evaluated; any other
        // result, a cancel included, changes nothing.
        if (requestCode == 200 && resultCode == 100) {
            session.isEvaluated = true;
            inputBar.updateEvaluateEntry(true);
        }
    }

    public void refreshList() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The adapter is null until onCreate creates it, and stays null when onCreate
                // finished early.
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
