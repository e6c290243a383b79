/*
 * Handles the close (X) control on the chat screen. When the session has evaluateType 1 and
 * isVisible is false, it opens ValuationActivity for a result and leaves the chat open. Otherwise
 * it clears firstRun and the current session, then closes the window.
 */
package app.chat.ui;

import android.content.Intent;
import android.view.View;

import app.chat.SessionManager;
import app.chat2.ChatManager;
import app.chat3.DebugLog;
import app.util.AppUtils;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ValuationActivity;

import java.util.Objects;

/**
 * 聊天关闭按钮点击监听器
 */
public class ChatCloseClickListener implements View.OnClickListener {
    public final ChatActivity chatActivity;

    public ChatCloseClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // A null session throws here, before any check below.
        Objects.requireNonNull(chatActivity.session);
        // The click is ignored while overlay is visible or confirmEndChat() returns true.
        if ((chatActivity.overlay == null || chatActivity.overlay.getVisibility() != View.VISIBLE) && !chatActivity.confirmEndChat()) {
            // Records whether the evaluation screen was launched. Only when it stays false does
            // this click close the window.
            boolean isEvaluateSend = false;
            // 满意度评价
            if (chatActivity.session != null && chatActivity.session.evaluateType == 1) {
                if (!chatActivity.session.isVisible) {
                    chatActivity.session.isConnected = true;
                    chatActivity.session.hasHistory = true;
                    Intent i = new Intent(chatActivity, ValuationActivity.class);
                    // Request code 200 identifies this launch when the result returns.
                    // ValuationSubmitClickListener sets result 100 before finishing, and the
                    // cancel button sets no result.
                    chatActivity.startActivityForResult(i, 200);
                    isEvaluateSend = true;
                }
            }

            // 关闭窗口
            if (!isEvaluateSend) {
                // Otherwise firstRun and the session are cleared before closeWindow().
                SessionManager.getInstance().firstRun = false;
                AppUtils.getInstance().clearCurrentSession();
                DebugLog.logInfo("差号   关闭聊窗ChatActivity");
                chatActivity.closeWindow();
                Objects.requireNonNull(ChatManager.getInstance());
            }
        }
    }
}
