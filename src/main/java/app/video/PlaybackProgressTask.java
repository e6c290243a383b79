package app.video;

import cn.xiaoneng.video.VideoPreviewActivity;

import java.util.TimerTask;

/**
 * Periodically posts a progress message to the preview activity.
 */
public class PlaybackProgressTask extends TimerTask {
    public final VideoPreviewActivity activity;

    /**
     * Instantiates a new video player task.
     *
     * @param activity the activity
     */
    public PlaybackProgressTask(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the Timer thread. Sending message 110 through the handler moves the work onto the
     * handler's thread.
     */
    @Override
    public void run() {
        this.activity.handler.sendEmptyMessage(110);
    }
}
