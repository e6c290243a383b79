package app.chat.ui;

import cn.xiaoneng.activity.ChatActivity;

/**
 * 聊天刷新任务
 * 用于刷新聊天内容和状态
 */
public class ChatRefreshTask implements Runnable {
    public final ChatActivity chatActivity;

    public ChatRefreshTask(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Reads session when the task runs, not when it is created.
     */
    @Override
    public void run() {
        chatActivity.showGoods(chatActivity.session);
    }
}
