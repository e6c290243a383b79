/*
 * Click handler for mode 4. It writes 4 into the activity's mode field, then calls updateMode with
 * the field's value.
 */
package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ValuationActivity;

public class ModeClickListener4 implements View.OnClickListener {
    public final ValuationActivity activity;

    public ModeClickListener4(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mode = 4;
        activity.updateMode(activity.mode);
    }
}
