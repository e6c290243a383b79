/*
 * Runnable that ChatActivity runs with a connect result. run() sets the session's isConnected flag
 * from waiting. In the queue and no-agent cases it also posts a tip, unless one of that subtype is
 * already in the session's message list. It writes chatActivity.session fields directly, with no
 * locking.
 */
package app.chat.ui;

import app.chat.message.ChatMessage;
import app.model.GoodsApi;
import app.util.AppUtils;
import cn.xiaoneng.activity.ChatActivity;

/**
 * Shows what a connect attempt came to (the session's action): 0 connected, 3 no agent online
 * (tip 661, leave a message), 4 queued at place account (tip 660).
 */
public class ConnectResultTask implements Runnable {
    public final ChatActivity chatActivity;
    public final int waiting;
    public final String result;
    public final int code;
    public final int account;

    public ConnectResultTask(ChatActivity chatActivity, int waiting, String result, int code, int account) {
        this.chatActivity = chatActivity;
        this.waiting = waiting;
        this.result = result;
        this.code = code;
        this.account = account;
    }

    @Override
    public void run() {
        // Any other value of waiting leaves the session unchanged.
        if (waiting == 4) {
            chatActivity.session.isConnected = false;
            // The place is stored before showTip runs, so an existing queue tip shows the new
            // place when the adapter redraws.
            chatActivity.session.pendingRequestId = account;
            showTip(660);
        } else if (waiting == 3) {
            chatActivity.session.isConnected = false;
            showTip(661);
        } else if (waiting == 0) {
            chatActivity.session.isConnected = true;
        }
    }

    /** A queue or leave-message tip, once a session; a queue tip shown again takes the new place. */
    public void showTip(int subType) {
        // Linear scan of the session's messages. For 661 a repeated call finds the earlier tip and
        // does nothing.
        for (ChatMessage m : chatActivity.session.messageList) {
            if (m.subType == subType) {
                if (subType == 660) {
                    chatActivity.messageAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        // The tip is built as a GoodsApi whose sortType carries the tip subtype and is handed to
        // AppUtils.buildAndSendMessage.
        GoodsApi tip = new GoodsApi();
        tip.sortType = subType;
        tip.loading = true;
        tip.finished = true;
        AppUtils.getInstance().buildAndSendMessage(tip);
    }
}
