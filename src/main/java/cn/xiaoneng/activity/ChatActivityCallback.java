/*
 * Keeps a reference to a ChatActivity for the confirm dialog's listener; the constructor stores
 * the window it is given.
 */
package cn.xiaoneng.activity;

import app.chat.ui2.ConfirmDialog;

/**
 * Hands the chat window to the close-confirm dialog's buttons.
 */
public class ChatActivityCallback implements ConfirmDialog.DialogListener {
    public ChatActivity activity;

    public ChatActivityCallback(ChatActivity activity) {
        this.activity = activity;
    }
}
