/*
 * Click handler that switches the activity to mode 2. It stores the value on the activity first,
 * then asks the activity to update.
 */
package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ValuationActivity;

public class ModeClickListener2 implements View.OnClickListener {
    public final ValuationActivity activity;

    public ModeClickListener2(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mode = 2;
        activity.updateMode(activity.mode);
    }
}
