/*
 * Click handler that puts the activity into mode 5. The field is assigned first, so updateMode
 * already sees the new mode.
 */
package app.chat.ui;

import android.view.View;

import cn.xiaoneng.activity.ValuationActivity;

public class ModeClickListener5 implements View.OnClickListener {
    public final ValuationActivity activity;

    public ModeClickListener5(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mode = 5;
        activity.updateMode(activity.mode);
    }
}
