/*
 * Touch listener for the message list. When a finger lifts over it, the listener hides the soft
 * keyboard, collapses inputPanel if it is shown, and resets the more button's background. It
 * returns false, so the list still receives every event for scrolling and item clicks.
 */
package app.chat.ui;

import android.view.MotionEvent;
import android.view.View;

import cn.xiaoneng.activity.ChatActivity;

/**
 * 键盘隐藏触摸监听器
 * 负责在用户点击列表时隐藏键盘和面板
 */
public class KeyboardHideListener implements View.OnTouchListener {
    public final ChatActivity chatActivity;

    public KeyboardHideListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Only ACTION_UP acts; DOWN, MOVE and other actions pass through untouched.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Views with any other id are ignored, so attaching this listener elsewhere has no
            // effect.
            if (view.getId() == R.id.lvMessageContainer) {
                chatActivity.inputBar.inputMethodManager.hideSoftInputFromWindow
                        (chatActivity.inputBar.inputText.getWindowToken(), 0);
                // Failures here are printed only, so the more button's background is still set.
                try {
                    if (chatActivity.inputBar.inputPanel.getVisibility() == View.VISIBLE) {
                        chatActivity.inputBar.inputPanel.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chatActivity.inputBar.moreButton.setBackgroundResource(2131230885);
            }
        }

        return false;
    }
}
