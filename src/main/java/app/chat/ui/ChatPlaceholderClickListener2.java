package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ChatActivity;

import java.util.Objects;

public class ChatPlaceholderClickListener2 implements View.OnClickListener {
    public final ChatActivity chatActivity;

    public ChatPlaceholderClickListener2(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // 点击总会抛出 NullPointerException
        Objects.requireNonNull(chatActivity.session);
        // Runs only after session passed requireNonNull. throw null itself raises the
        // NullPointerException.
        throw null;
    }
}
