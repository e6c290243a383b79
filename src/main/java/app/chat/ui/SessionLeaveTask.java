/*
 * Runnable that ChatActivity runs on its session when an agent leaves; it edits session.members
 * and session.isConnected directly.
 */
package app.chat.ui;

import app.model.BaseUser;
import cn.xiaoneng.activity.ChatActivity;

/**
 * An agent left the chat: it leaves the session's channels, and with no agent left the chat is no
 * longer connected.
 */
public class SessionLeaveTask implements Runnable {
    public final ChatActivity chatActivity;
    public final BaseUser user;

    public SessionLeaveTask(ChatActivity chatActivity, BaseUser user) {
        this.chatActivity = chatActivity;
        this.user = user;
    }

    @Override
    public void run() {
        if (user != null && user.userId != null) {
            chatActivity.session.members.remove(user.userId);
        }
        // This check runs even when nothing was removed, for example with a null user. If members
        // is already empty, isConnected still goes false.
        if (chatActivity.session.members.isEmpty()) {
            chatActivity.session.isConnected = false;
        }
    }
}
