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
        // Row count of messageListView taken before the call below.
        chatActivity.session.rowsBeforeLoad = chatActivity.messageListView.getCount();
        // Pre-increment: showHistoryPages() receives historyPages + 1, and historyPages keeps that value.
        ChatActivity.showHistoryPages(chatActivity, ++chatActivity.historyPages, Boolean.valueOf(false));
        chatActivity.messageListView.pullState = 3;
        chatActivity.messageListView.applyPullState();
    }
}
