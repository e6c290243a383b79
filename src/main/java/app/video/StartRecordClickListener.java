package app.video;

import android.view.View;

import cn.xiaoneng.video.RecordVideoActivity;

/**
 * Handles on click events in the record button (to start recording).
 */
public class StartRecordClickListener implements View.OnClickListener {
    public final RecordVideoActivity activity;

    /**
     * Instantiates a new record button click handler.
     *
     * @param activity the activity
     */
    public StartRecordClickListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The whole condition holds only when recordState is 3; recordEnabled never changes the
        // result.
        if ((activity.recordEnabled || activity.recordState != 3) && activity.recordState == 3) {
            RecordVideoActivity.startRecording(this.activity);
        }
    }
}
