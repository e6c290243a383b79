package app.video;

import android.media.MediaPlayer;
import android.view.View;

import cn.xiaoneng.video.VideoPreviewActivity;

/**
 * Perform closure whenever the video completes.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoPreviewActivity activity;

    /**
     * Instantiates a new video completion listener.
     *
     * @param activity the activity
     */
    public VideoCompletionListener(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Checks the activity's player, not the callback argument, and shows the play button only
        // when that player is not playing.
        if (!this.activity.player.isPlaying()) {
            this.activity.playButton.setVisibility(View.VISIBLE);
        }
    }
}
