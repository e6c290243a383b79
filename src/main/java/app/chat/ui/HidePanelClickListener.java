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
        // Only hides h. If h is GONE or INVISIBLE, the click does nothing.
        if (chatActivity.h.getVisibility() == View.VISIBLE) {
            chatActivity.h.setVisibility(View.GONE);
        }
    }
}
