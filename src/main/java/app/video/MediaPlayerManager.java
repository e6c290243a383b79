package app.video;

import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.view.Surface;

import cn.xiaoneng.video.RecordVideoActivity;

/**
 * Singleton that plays videos through a {@link MediaPlayer}.
 */
public class MediaPlayerManager {
    public MediaPlayer player;
    public static MediaPlayerManager instance;

    /**
     * Gets the singleton instance of {@link MediaPlayerManager}
     *
     * @return the singleton instance of {@link MediaPlayerManager}
     */
    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Plays the given video on the surface, reusing the existing player if there is one.
     *
     * @param surface            the surface on which to play video
     * @param path               the path to the video file
     * @param completionListener the completion listener - which is a closure that handles the completion
     *                           of a video.
     * @param host               the activity that is told the video's duration
     */
    public void play(Surface surface, String path, MediaPlayer.OnCompletionListener completionListener, PlaybackHost host) {
        try {
            if (null == this.player) {
                this.player = new MediaPlayer();
                this.player.setDataSource(path);
            } else {
                if (this.player.isPlaying()) {
                    this.player.stop();
                }
                this.player.reset();
                this.player.setDataSource(path);
            }
            this.player.setSurface(surface);
            this.player.setOnCompletionListener(completionListener);
            this.player.prepareAsync();
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Playback starts as soon as preparation finishes, and the duration is then
                    // passed to the host.
                    player.start();
                    int duration = player.getDuration();
                    ((RecordVideoActivity) host).setPlaybackDuration(duration);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nulls the field after release so the next play builds a fresh player. Errors are only
     * logged.
     */
    public void release() {
        try {
            if (null != this.player) {
                if (this.player.isPlaying()) {
                    this.player.stop();
                }
                this.player.release();
                this.player = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
