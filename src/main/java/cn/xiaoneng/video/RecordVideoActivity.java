package cn.xiaoneng.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import app.chat.util.TimedTaskHelper;
import app.video.CameraController;
import app.video.MediaPlayerManager;
import app.video.PlaybackHost;
import app.video.RecordProgressListener;

/**
 * The tool grid's video entry: records a clip of at most 350 ticks of 20 ms from the camera
 * preview (textureView) and plays it back. recordState 3 is ready, 4 recorded. Its view comes with
 * the video job.
 */
public class RecordVideoActivity extends Activity implements PlaybackHost {
    public CameraController cameraController;
    public MediaPlayerManager mediaPlayerManager;
    public TextureView textureView;
    public TextView durationText;
    public View minimumTimeHint;
    public ProgressBar progressBar;
    public int recordState = 3;
    public boolean recordEnabled = true;
    public boolean recording;
    public File videoFile;
    public String videoPath;
    public TimedTaskHelper timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraController = new CameraController(getApplication());
        mediaPlayerManager = MediaPlayerManager.getInstance();
    }

    public void openCamera(SurfaceTexture surface, int width, int height) {
        cameraController.openCamera(surface, width, height);
    }

    /** Starts recording into a new file of the app's cache and the progress ticks. */
    public static void handleRecordButtonClickStart(RecordVideoActivity activity) {
        activity.videoFile = new File(activity.getCacheDir(), System.currentTimeMillis() + ".mp4");
        activity.videoPath = activity.videoFile.getPath();
        activity.recording = activity.cameraController.startRecording(activity.videoPath);
        if (activity.recording) {
            activity.timer = new TimedTaskHelper();
            activity.timer.startTimer(20, 0, 350, new RecordProgressListener(activity));
        }
    }

    /** Stops the recorder and the ticks. */
    public void stopRecording() {
        if (timer != null) {
            timer.stop();
        }
        if (recording && cameraController.recorder != null) {
            cameraController.recorder.stop();
            cameraController.recorder.release();
            cameraController.recorder = null;
        }
        recording = false;
    }

    /** The clip is done: recording stops and the clip plays back on the preview. */
    public void completeRecording() {
        stopRecording();
        if (textureView != null && textureView.isAvailable()) {
            mediaPlayerManager.play(new android.view.Surface(textureView.getSurfaceTexture()), videoPath, null, this);
        }
    }

    public void setPlaybackDuration(int duration) {
        if (durationText != null) {
            durationText.setText(duration / 1000 + "''");
        }
    }
}
