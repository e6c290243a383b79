package app.video;

import android.view.View;

import app.chat.util.TimedTaskHelper;
import cn.xiaoneng.video.RecordVideoActivity;

/**
 * Responsible for notifying recording progress.
 */
public class RecordProgressListener implements TimedTaskHelper.TickListener {
    public final RecordVideoActivity activity;

    /**
     * Instantiates a new progress listener.
     *
     * @param activity the activity
     */
    public RecordProgressListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick(int ticks) {
        // Integer arithmetic: 350 gives 7 and 75 gives 1. The progress bar takes the raw value.
        activity.durationText.setText(ticks * 20 / 1000 + "''");
        activity.progressBar.setProgress(ticks);
        if (RecordVideoActivity.MIN_TICKS == ticks) {
            // Hide the minimum length hint
            activity.minimumTimeHint.setVisibility(View.GONE);
        }
        // Stop at the maximum length
        if (ticks >= 350) {
            activity.completeRecording();
            activity.recordState = 4;
        }
    }
}
