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
        chatActivity.H++;
        // Debug text is shown or toggled on every long press, whatever H is; H only drives the
        // debug mode switch.
        if (chatActivity.H == 5) {
            ChatManager.getInstance().setDebugMode(true);
        } else if (chatActivity.H == 6) {
            chatActivity.H = 0;
            ChatManager.getInstance().setDebugMode(false);
        }
        // With no B, H still advances but the panel is untouched.
        if (chatActivity.B == null) {
            return true;
        }
        String debuginfo = chatActivity.getResources().getString(2131886403) + chatActivity.B.inputText;
        // w holds the panel text from before this press and is compared against debuginfo below.
        chatActivity.w = chatActivity.i.getText().toString();
        if (chatActivity.h.getVisibility() == View.GONE) {
            chatActivity.i.setText(debuginfo);
            chatActivity.h.setVisibility(View.VISIBLE);
            chatActivity.h.bringToFront();
            // Opening here sets u to GONE, so the next long press closes the panel.
            chatActivity.u = View.GONE;
        } else { // 说明当前已经打开
            // If u is not GONE, the panel stays open and swaps between the debug text and the
            // saved text v.
            if (chatActivity.u == View.GONE) {
                chatActivity.h.setVisibility(View.GONE);
            } else {
                chatActivity.u = View.VISIBLE;
                if (!chatActivity.w.equals(debuginfo)) {
                    chatActivity.v = chatActivity.i.getText().toString();
                    chatActivity.i.setText(debuginfo);
                } else {
                    chatActivity.i.setText(chatActivity.v);
                }
            }
        }
        return true;
    }
}
