package app.chat.ui;

import android.view.View;

import app.chat2.ChatManager;
import cn.xiaoneng.activity.ChatActivity;

/**
 * 调试功能长按监听器
 * 负责处理调试模式的激活和debug信息的显示/隐藏
 */
public class DebugLongClickListener implements View.OnLongClickListener {
    public final ChatActivity chatActivity;

    public DebugLongClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        // 第5次长按开启调试模式，第6次关闭并重新计数
        chatActivity.titleLongPresses++;
        // Debug text is shown or toggled on every long press, whatever titleLongPresses is; it only drives the
        // debug mode switch.
        if (chatActivity.titleLongPresses == 5) {
            ChatManager.getInstance().setDebugMode(true);
        } else if (chatActivity.titleLongPresses == 6) {
            chatActivity.titleLongPresses = 0;
            ChatManager.getInstance().setDebugMode(false);
        }
        // With no session, titleLongPresses still advances but the panel is untouched.
        if (chatActivity.session == null) {
            return true;
        }
        String debugInfo = chatActivity.getResources().getString(2131886403) + chatActivity.session.inputText;
        // lastPanelText holds the panel text from before this press and is compared against debugInfo below.
        chatActivity.lastPanelText = chatActivity.debugText.getText().toString();
        if (chatActivity.debugPanel.getVisibility() == View.GONE) {
            chatActivity.debugText.setText(debugInfo);
            chatActivity.debugPanel.setVisibility(View.VISIBLE);
            chatActivity.debugPanel.bringToFront();
            // Opening here sets debugPressVisibility to GONE, so the next long press closes the panel.
            chatActivity.debugPressVisibility = View.GONE;
        } else { // 说明当前已经打开
            // If debugPressVisibility is not GONE, the panel stays open and swaps between the debug text and the
            // saved text savedPanelText.
            if (chatActivity.debugPressVisibility == View.GONE) {
                chatActivity.debugPanel.setVisibility(View.GONE);
            } else {
                chatActivity.debugPressVisibility = View.VISIBLE;
                if (!chatActivity.lastPanelText.equals(debugInfo)) {
                    chatActivity.savedPanelText = chatActivity.debugText.getText().toString();
                    chatActivity.debugText.setText(debugInfo);
                } else {
                    chatActivity.debugText.setText(chatActivity.savedPanelText);
                }
            }
        }
        return true;
    }
}
