/*
 * Shows a non-cancelable confirm dialog for the chat screen and applies the user's choice to the
 * chat activity's session. create stores the listener, title and button texts in static fields and
 * returns a new dialog, which it also keeps in the static instance. When the dialog is created for
 * display, onCreate builds the layout from those statics and wires the two buttons. Because the
 * values are static, each create call overwrites them for every ConfirmDialog. Confirm removes a
 * pending tip message, closes the chat window and resets the session flags, while cancel only
 * marks the session disconnected.
 */
package app.chat.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.chat.message.ChatMessage;
import app.chat3.DebugLog;
import app.util.AppUtils;

import cn.xiaoneng.activity.ChatActivityCallback;

public class ConfirmDialog extends AlertDialog {
    public TextView confirmButton;
    public TextView cancelButton;
    public View divider;
    public static String cancelText;
    public static String confirmText;
    public TextView titleView;
    public static String title;
    public static ConfirmDialog instance;

    /**
     * Declares no methods; the button handlers reach the chat activity by casting the stored
     * listener to ChatActivityCallback.
     */
    public interface DialogListener {

    }

    public static DialogListener listener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);

    }

    public static ConfirmDialog create(Context context, int theme, String title, String confirmText,
                                        String cancelText, DialogListener listener) {
        ConfirmDialog.listener = listener;
        instance =  new ConfirmDialog(context, theme);
        instance.setCancelable(false);
        instance.setCanceledOnTouchOutside(false);
        ConfirmDialog.title = title;
        ConfirmDialog.cancelText = cancelText;
        ConfirmDialog.confirmText = confirmText;
        // titleView and the buttons are bound in onCreate, so on a freshly built dialog these
        // checks find null and the statics set above supply the text instead.
        if (instance.titleView != null) {
            instance.titleView.setText(title);
        }
        if (instance.cancelButton != null) {
            instance.cancelButton.setText(ConfirmDialog.cancelText);
        }
        if (instance.confirmButton != null) {
            instance.confirmButton.setText(ConfirmDialog.confirmText);
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntalker_alert_dialog);

        titleView = (TextView) findViewById(R.id.alertTitleNewLine);
        titleView.setText(title);
        confirmButton = (TextView) findViewById(R.id.confirmDialogButton);
        cancelButton = (TextView) findViewById(R.id.cancelDialogButton);
        divider = findViewById(R.id.dialog_divider);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        // The cancel button appears only when both a listener and a cancel text were given;
        // otherwise it and its divider are removed from the layout, leaving a single confirm
        // button.
        if (listener != null && cancelText != null) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

        }


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConfirmDialog.listener!=null){
                    ChatActivityCallback callback = (ChatActivityCallback) ConfirmDialog.listener;

                    // Finds the first message whose subType is 660 or 661 and removes only that
                    // one, then refreshes the adapter so the list drops it.
                    ChatMessage tip=null;
                    for(ChatMessage item :callback.activity.session.messageList){
                        if(item.subType==661||item.subType==660){
                            tip=item;
                            break;
                        }
                    }
                    if(tip!=null){
                        callback.activity.session.messageList.remove(tip);
                        callback.activity.messageAdapter.notifyDataSetChanged();
                    }

                    // Leaves the chat and clears the session flags. The chat is ended on the
                    // server (clearCurrentSession) only if the session was still connected.
                    callback.activity.closeWindow();
                    callback.activity.session.isRegistered=false;
                    callback.activity.session.isBusy=false;
                    if(callback.activity.session.isConnected)
                        AppUtils.getInstance().clearCurrentSession();
                    DebugLog.logInfo("dialog  \u5173\u95ed\u804a\u7a97ChatActivity");
                }
                // Dismisses whether or not a listener was set, so the confirm button always closes
                // the dialog.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the session disconnected means a later confirm through the same callback
                // skips clearCurrentSession.
                if (ConfirmDialog.listener != null) {
                    ((ChatActivityCallback) ConfirmDialog.listener).activity.session.isConnected=false;
                }
                dismiss();
            }
        });
    }
}
