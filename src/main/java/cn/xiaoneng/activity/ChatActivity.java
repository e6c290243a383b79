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
 * The chat window. startChat opens it with the extras "model" (A) and "settingid", the key of its
 * session (B) in app.chat2.ChatManager's sessions. While it is open it is that manager's
 * chatActivity, so the session's callbacks reach it; it shows the session's messages (t in s) a
 * page (PAGE_SIZE rows) at a time, D pages, and sends what the input bar g gives.
 */
public class ChatActivity extends Activity {
    /** rows of one history page */
    public static final int PAGE_SIZE = 20;

    /** 0: links open and agents' messages set the title; 1: scene and evaluation settings are ignored */
    public int A;
    public ChatSession B;
    /** history pages shown */
    public int D = 1;
    /** the agent's user type, 1 for the robot */
    public int G;
    /** long presses on the title: the fifth turns debug mode on, the sixth off */
    public int H;
    public TextView e;
    public FaceRelativeLayout g;
    /** the debug panel and its text */
    public View h;
    public TextView i;
    /** a view that, while shown, holds back and close; the window shows none, so it stays null */
    public View j;
    /** the goods bar: the item the session is about */
    public View m;
    public PullToRefreshListView s;
    public MessageAdapter t;
    /** what the next long press does to the open debug panel: GONE closes it */
    public int u = View.GONE;
    /** the panel's text before the debug text, and the text of the last press */
    public String v = "";
    public String w = "";
    public TextView goodsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A = getIntent().getIntExtra("model", 0);
        B = ChatManager.getInstance().getSession(getIntent().getStringExtra("settingid"));
        if (B == null) {
            finish();
            return;
        }
        ChatManager.getInstance().chatActivity = this;
        setContentView(R.layout.xn_chat_activity);
        e = (TextView) findViewById(R.id.xn_chat_title);
        g = (FaceRelativeLayout) findViewById(R.id.xn_input_bar);
        h = findViewById(R.id.xn_debug_panel);
        i = (TextView) findViewById(R.id.xn_debug_text);
        m = findViewById(R.id.xn_goods_bar);
        goodsText = (TextView) findViewById(R.id.xn_goods_text);
        s = (PullToRefreshListView) findViewById(R.id.lvMessageContainer);

        e.setText(TextUtils.isEmpty(B.sessionTitle) ? getString(R.string.xn_chat_title) : B.sessionTitle);
        t = new MessageAdapter(this, B, 0, this);
        t.pagesize = PAGE_SIZE * D;
        s.setAdapter(t);
        s.setSelection(t.getCount() - 1);
        s.setOnTouchListener(new KeyboardHideListener(this));
        s.onRefresh = new Runnable() {
            public void run() {
                s.post(new LoadMoreTask(ChatActivity.this));
            }
        };
        findViewById(R.id.xn_chat_back).setOnClickListener(new ChatBackClickListener(this));
        findViewById(R.id.xn_chat_close).setOnClickListener(new ChatCloseClickListener(this));
        e.setOnLongClickListener(new DebugLongClickListener(this));
        h.setOnClickListener(new HidePanelClickListener(this));
        new VoiceRecordButton(this, g);
        q(B);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatManager.getInstance().chatActivity = this;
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
        findViewById(R.id.xn_chat_back).performClick();
    }

    /** Shows page pages of history: to its end, or keeping the rows shown before the earlier page came in. */
    public static void a(ChatActivity activity, int pages, Boolean toEnd) {
        activity.t.pagesize = PAGE_SIZE * pages;
        activity.t.notifyDataSetChanged();
        if (toEnd) {
            activity.s.setSelection(activity.t.getCount() - 1);
        } else {
            activity.s.setSelection(Math.max(0, activity.t.getCount() - activity.B.rowsBeforeLoad));
        }
    }

    /** Closes the window. */
    public void c() {
        if (ChatManager.getInstance().chatActivity == this) {
            ChatManager.getInstance().chatActivity = null;
        }
        finish();
    }

    /**
     * True when closing waits for the visitor: a connected chat asks first whether to end it
     * (ConfirmDialog, whose buttons finish the job), unless the close opens the evaluation first.
     */
    public boolean d() {
        if (B == null || !B.isConnected || (B.evaluateType == 1 && !B.isVisible)) {
            return false;
        }
        ConfirmDialog.create(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert, getString(R.string.xn_end_chat_ask),
                getString(R.string.xn_end_chat_confirm), getString(R.string.xn_end_chat_cancel),
                new ChatActivityCallback(this)).show();
        return true;
    }

    /** An SDK code: the list is redrawn. */
    public void e() {
        refreshList();
    }

    /** A notice from the server: the list is redrawn. */
    public void f() {
        refreshList();
    }

    /** An agent's details changed: names and avatars are redrawn. */
    public void g() {
        refreshList();
    }

    /** A request's result: the list is redrawn. */
    public void h() {
        refreshList();
    }

    /** An agent joined the chat: kept in the session's channels, and its name is the title. */
    public void i(final String uid, final BaseUser user, boolean finalUser) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (uid != null && user != null) {
                    B.members.put(uid, user);
                }
                if (A == 0 && user != null && !TextUtils.isEmpty(user.userName)) {
                    B.sessionTitle = user.userName;
                    e.setText(B.sessionTitle);
                }
            }
        });
    }

    /** First load, step one: done once per session. */
    public void l(ChatSession session) {
        session.isFirstLoad = false;
    }

    /** First load, step two: the session's title. */
    public void n(ChatSession session) {
        if (!TextUtils.isEmpty(session.sessionTitle)) {
            e.setText(session.sessionTitle);
        }
    }

    /** First load, step three: the newest row in view. */
    public void o(ChatSession session) {
        s.setSelection(t.getCount() - 1);
    }

    /** The session's item came: the goods bar shows it and opens its page. */
    public void q(ChatSession session) {
        if (session == null || session.itemInfo == null || TextUtils.isEmpty(session.itemInfo.name)) {
            m.setVisibility(View.GONE);
            return;
        }
        goodsText.setText(session.itemInfo.name + (TextUtils.isEmpty(session.itemInfo.price) ? "" : "  ¥" + session.itemInfo.price));
        m.setOnClickListener(new LinkClickListener(this, session.itemInfo.url, session.itemInfo));
        m.setVisibility(View.VISIBLE);
    }

    /** The evaluation screen's answer: 100 when the evaluation went out. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 100) {
            B.isEvaluated = true;
            g.f(true);
        }
    }

    public void refreshList() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (t != null) {
                    t.notifyDataSetChanged();
                }
            }
        });
    }
}
