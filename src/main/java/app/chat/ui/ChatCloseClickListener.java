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
        // A null B throws here, before any check below.
        Objects.requireNonNull(chatActivity.B);
        // The click is ignored while j is visible or d() returns true.
        if ((chatActivity.j == null || chatActivity.j.getVisibility() != View.VISIBLE) && !chatActivity.d()) {
            boolean isEvaluateSend = false;
            // 满意度评价
            if (chatActivity.B != null && chatActivity.B.evaluateType == 1) {
                // The evaluation screen opens only when evaluateType is 1 and isVisible is false.
                // The chat then stays open, and the result comes back under request code 200.
                if (!chatActivity.B.isVisible) {
                    chatActivity.B.isConnected = true;
                    chatActivity.B.hasHistory = true;
                    Intent i = new Intent(chatActivity, ValuationActivity.class);
                    chatActivity.startActivityForResult(i, 200);
                    isEvaluateSend = true;
                }
            }

            // 关闭窗口
            if (!isEvaluateSend) {
                // Otherwise firstRun and the session are cleared before c().
                SessionManager.getInstance().firstRun = false;
                AppUtils.getInstance().clearCurrentSession();
                DebugLog.logInfo("差号   关闭聊窗ChatActivity");
                chatActivity.c();
                Objects.requireNonNull(ChatManager.getInstance());
            }
        }
    }
}
