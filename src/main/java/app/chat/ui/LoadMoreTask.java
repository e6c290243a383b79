package app.chat.ui;

import cn.xiaoneng.activity.ChatActivity;

/**
 * 加载更多任务
 * 用于加载更多历史消息
 */
public class LoadMoreTask implements Runnable {
    public final ChatActivity chatActivity;

    public LoadMoreTask(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void run() {
        // Row count of s taken before the call below.
        chatActivity.B.rowsBeforeLoad = chatActivity.s.getCount();
        // Pre-increment: a() receives D + 1, and D keeps that value.
        ChatActivity.a(chatActivity, ++chatActivity.D, Boolean.valueOf(false));
        chatActivity.s.i = 3;
        chatActivity.s.a();
    }
}
