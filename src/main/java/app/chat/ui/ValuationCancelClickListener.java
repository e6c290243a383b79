/*
 * Cancel button on the evaluation screen. It marks ChatManager's current session, if any, as not
 * connected, then finishes without setting a result.
 */
package app.chat.ui;

import android.view.View;

import app.chat2.ChatManager;
import cn.xiaoneng.activity.ValuationActivity;

public class ValuationCancelClickListener implements View.OnClickListener {
    public final ValuationActivity activity;

    public ValuationCancelClickListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ChatManager.getInstance().currentSession != null)
            ChatManager.getInstance().currentSession.isConnected = false;
        activity.finish();
    }
}
