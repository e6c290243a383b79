/*
 * Click handler that selects mode 3: the activity's mode field is set before updateMode runs with
 * that same value.
 */
package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ValuationActivity;

public class ModeClickListener3 implements View.OnClickListener {
    public final ValuationActivity activity;

    public ModeClickListener3(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mode = 3;
        activity.updateMode(activity.mode);
    }
}
