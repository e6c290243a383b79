package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ChatActivity;

import java.util.Objects;

public class ChatPlaceholderClickListener implements View.OnClickListener {
    public final ChatActivity chatActivity;

    public ChatPlaceholderClickListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // 点击总会抛出 NullPointerException
        Objects.requireNonNull(chatActivity.session);
        // Reached only with a non-null session. throw null itself raises the NullPointerException.
        throw null;
    }
}
