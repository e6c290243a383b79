/*
 * Throws away the current clip and goes back to the live camera. With a clip path set, it stops an
 * ongoing recording or releases the media player, deletes the file, clears the path and reopens
 * the camera.
 */
package app.video;

import android.view.TextureView;
import android.view.View;

import cn.xiaoneng.video.RecordVideoActivity;

/**
 * Discards the recorded video and restarts the camera preview.
 */
public class RecordButtonClickListener implements View.OnClickListener {
    public final RecordVideoActivity activity;

    /**
     * Instantiates a new record button click listener.
     *
     * @param activity the activity
     */
    public RecordButtonClickListener(RecordVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Without a clip path the click does nothing.
        if (this.activity.videoPath != null) {
            if (this.activity.recording) {
                this.activity.stopRecording();
                // Resets the progress bar so the next recording starts from zero.
                this.activity.progressBar.setProgress(0);
                this.activity.videoFile.delete();
                this.activity.videoPath = null;
                TextureView textureView = this.activity.textureView;
                // The camera is reopened only when the texture surface is ready; otherwise it
                // stays closed.
                if (textureView != null && textureView.isAvailable()) {
                    this.activity.openCamera(this.activity.textureView.getSurfaceTexture(), this.activity.textureView.getWidth(), this.activity.textureView.getHeight());
                }
            } else {
                // When not recording, the media player is released before the file is deleted.
                this.activity.mediaPlayerManager.release();
                this.activity.videoFile.delete();
                this.activity.videoPath = null;
                TextureView textureView = this.activity.textureView;
                if (textureView != null && textureView.isAvailable()) {
                    this.activity.openCamera(this.activity.textureView.getSurfaceTexture(), this.activity.textureView.getWidth(), this.activity.textureView.getHeight());
                }
            }
        }
    }
}
