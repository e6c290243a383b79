package app.video;

import android.view.View;

import cn.xiaoneng.video.RecordVideoActivity;

/**
 * Responsible for handling clicks on the back navigation button.
 */
public class BackClickListener implements View.OnClickListener {
    public final RecordVideoActivity activity;

    /**
     * Instantiates a new back click listener.
     *
     * @param activity the activity
     */
    public BackClickListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates to the activity, so this button behaves exactly like the system back key.
     */
    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
