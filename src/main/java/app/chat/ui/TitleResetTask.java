package app.chat.ui;

import cn.xiaoneng.activity.ChatActivity;

/**
 * 标题重置任务
 * 用于在一段时间后恢复标题的原始状态
 */
public class TitleResetTask implements Runnable {
    public final ChatActivity chatActivity;

    public TitleResetTask(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Shows a fixed string in titleText for 3000 ms, then whatever session.sessionTitle holds at that moment.
     */
    @Override
    public void run() {
        chatActivity.titleText.setText(chatActivity.getResources().getString(2131886400));
        chatActivity.titleText.postDelayed(new Runnable() {
            public void run() {
                chatActivity.titleText.setText(chatActivity.session.sessionTitle);
            }
        }, 3000);
    }
}
