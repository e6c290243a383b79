/*
 * Handles the back control on the chat screen. It sets autoSave on SessionManager, then closes the
 * chat window unless the overlay is showing or confirmEndChat() returns true.
 */
package app.chat.ui;

import android.view.View;

import app.chat.SessionManager;
import app.chat2.ChatManager;
import app.chat3.DebugLog;
import cn.xiaoneng.activity.ChatActivity;

import java.util.Objects;

public class ChatBackClickListener implements View.OnClickListener {
    public final ChatActivity chatActivity;

    public ChatBackClickListener(ChatActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set on every click, even when the overlay blocks the rest. The transfer button wired in
        // RobotStatusTask sends its notice while autoSave is true.
        SessionManager.getInstance().autoSave = true;
        // A null overlay counts as hidden.
        if (chatActivity.overlay == null || chatActivity.overlay.getVisibility() != View.VISIBLE) {
            if(chatActivity.session != null) chatActivity.session.isConnected = false;

            // When confirmEndChat() returns true, the window stays open and firstRun is left
            // unchanged.
            if (!chatActivity.confirmEndChat()) {
                SessionManager.getInstance().firstRun = false;

                DebugLog.logInfo("返回键  关闭聊窗ChatActivity");
                chatActivity.closeWindow();
                Objects.requireNonNull(ChatManager.getInstance());
            }
        }
    }
}
