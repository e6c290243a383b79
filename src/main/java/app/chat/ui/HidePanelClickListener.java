package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ChatActivity;

/**
 * 隐藏面板点击监听器
 */
public class HidePanelClickListener implements View.OnClickListener {
    public final ChatActivity chatActivity;

    public HidePanelClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // Only hides debugPanel. If it is GONE or INVISIBLE, the click does nothing.
        if (chatActivity.debugPanel.getVisibility() == View.VISIBLE) {
            chatActivity.debugPanel.setVisibility(View.GONE);
        }
    }
}
