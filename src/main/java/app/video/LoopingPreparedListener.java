package app.video;

import android.media.MediaPlayer;

import cn.xiaoneng.video.XNVideoPlayer;

/**
 * Make the player loopable on the XNVideoPlayer view
 */
public class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Instantiates a new Looping prepared listener.
     *
     * @param videoPlayer the video player
     */
    public LoopingPreparedListener(XNVideoPlayer videoPlayer) {
    }

    /**
     * Looping is enabled once preparation finishes. The video player argument is not kept.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
    }
}
