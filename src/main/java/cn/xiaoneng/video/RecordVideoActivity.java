/*
 * Runs the short-video recorder: it asks for camera and microphone permission, opens the camera
 * onto the preview once its surface exists, records to a cache file while a timer advances the
 * progress bar, then plays the clip back and sends it. The click listeners and the progress
 * listener receive this activity and call its methods; recording, recordState and the file fields
 * are the state they share. The camera and the player are released when the screen is destroyed.
 */
package cn.xiaoneng.video;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvidor.mirror.R;

import java.io.File;

import app.chat.message.VideoMessage;
import app.chat.util.TimedTaskHelper;
import app.chat2.ChatManager;
import app.util.AppUtils;
import app.video.BackClickListener;
import app.video.CameraController;
import app.video.MediaPlayerManager;
import app.video.PlaybackHost;
import app.video.RecordButtonClickListener;
import app.video.RecordProgressListener;
import app.video.StartRecordClickListener;
import app.video.ZoomChangeListener;

/**
 * The tool grid's video entry: records a clip of at most 350 ticks of 20 ms from the camera
 * preview (textureView), plays it back, and sends it as a video message with its first frame as
 * the preview picture; the core uploads both. recordState 3 is ready, 4 recorded.
 */
public class RecordVideoActivity extends Activity implements PlaybackHost {
    public static final int PERMISSIONS = 300;
    /** ticks of the shortest clip that is sent (1.5 s), when the minimum-time hint goes */
    public static final int MIN_TICKS = 75;

    public CameraController cameraController;
    public MediaPlayerManager mediaPlayerManager;
    public TextureView textureView;
    public TextView durationText;
    public View minimumTimeHint;
    public ProgressBar progressBar;
    /**
     * Starts at 3 and openCamera sets it to 3 again; sendVideo sends only once it is 4.
     */
    public int recordState = 3;
    public boolean recordEnabled = true;
    /**
     * True only while the controller reports an active recording; it blocks a second start and
     * tells stopRecording that the recorder needs stopping.
     */
    public boolean recording;
    public File videoFile;
    public String videoPath;
    public TimedTaskHelper timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_record_video);
        cameraController = new CameraController(getApplication());
        mediaPlayerManager = MediaPlayerManager.getInstance();
        CameraView cameraView = (CameraView) findViewById(R.id.xn_video_camera);
        cameraView.zoomCallback = new ZoomChangeListener(this);
        textureView = cameraView;
        durationText = (TextView) findViewById(R.id.xn_video_duration);
        minimumTimeHint = findViewById(R.id.xn_video_hint);
        progressBar = (ProgressBar) findViewById(R.id.xn_video_progress);
        // The camera can only open onto an existing surface, so opening waits for the texture, and
        // the camera is released when the texture goes away.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(surface, width, height);
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                cameraController.release();
                // Returning true lets the view release the surface texture itself.
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        findViewById(R.id.xn_video_record).setOnClickListener(new StartRecordClickListener(this));
        findViewById(R.id.xn_video_redo).setOnClickListener(new RecordButtonClickListener(this));
        findViewById(R.id.xn_video_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.xn_video_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendVideo();
            }
        });
        // Asked last, after the views are set up, so the answer can open the camera on a texture
        // that is already there.
        ChatManager.getInstance().checkAndRequestPermissions(this, PERMISSIONS, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any refused permission closes the screen.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        // If the texture was ready before the answer, its callback has already run, so the camera
        // is opened here with the texture's current size.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    /** Opens the camera in video mode onto the preview, ready to record. */
    public void openCamera(SurfaceTexture surface, int width, int height) {
        recordState = 3;
        cameraController.videoMode = 1;
        cameraController.openCamera(surface, width, height);
    }

    /** Starts recording into a new file of the app's cache and the progress ticks. */
    public static void startRecording(RecordVideoActivity activity) {
        if (activity.recording) {
            return;
        }
        // A millisecond timestamp names each clip, so a retake writes a new file instead of
        // overwriting the last one.
        activity.videoFile = new File(activity.getCacheDir(), System.currentTimeMillis() + ".mp4");
        activity.videoPath = activity.videoFile.getPath();
        // If the controller fails to start, recording stays false and neither the hint nor the
        // timer starts.
        activity.recording = activity.cameraController.startRecording(activity.videoPath);
        if (activity.recording) {
            activity.minimumTimeHint.setVisibility(View.VISIBLE);
            activity.timer = new TimedTaskHelper();
            // 350 ticks of 20 ms cap a clip at 7 s.
            activity.timer.startTimer(20, 0, 350, new RecordProgressListener(activity));
        }
    }

    /** Stops the recorder and the ticks. */
    public void stopRecording() {
        if (timer != null) {
            timer.stop();
        }
        // The recorder is set to null after release, so a second call, such as from onDestroy
        // after completeRecording, skips it.
        if (recording && cameraController.recorder != null) {
            cameraController.recorder.stop();
            cameraController.recorder.release();
            cameraController.recorder = null;
        }
        recording = false;
    }

    /** The clip is done: recording stops, the camera is let go and the clip plays back on the preview. */
    public void completeRecording() {
        stopRecording();
        // The camera is released before playback so the same texture can be handed to the player.
        cameraController.release();
        if (textureView.isAvailable()) {
            mediaPlayerManager.play(new Surface(textureView.getSurfaceTexture()), videoPath, null, this);
        }
    }

    public void setPlaybackDuration(int duration) {
        // Milliseconds become whole seconds, truncated, so 6800 gives 6''.
        durationText.setText(duration / 1000 + "''");
    }

    /**
     * Sends the recorded clip, ending a recording of at least MIN_TICKS first; its first frame is
     * saved to the picture folder as the message's preview picture.
     */
    public void sendVideo() {
        // A recording that is still running is ended here only once it reaches 75 ticks; a shorter
        // one keeps recording and nothing is sent.
        if (recording && progressBar.getProgress() >= MIN_TICKS) {
            completeRecording();
            recordState = 4;
        }
        // This also stops a tap that comes before any recording, or after one that produced no
        // data.
        if (recordState != 4 || videoFile == null || videoFile.length() == 0) {
            return;
        }
        VideoMessage message = new VideoMessage();
        message.msgId = String.valueOf(AppUtils.getInstance().nextMsgId());
        message.videoLocal = videoPath;
        message.videoName = videoFile.getName();
        message.videoType = "mp4";
        // The length is whole seconds from the ticks: 300 ticks give 6000 ms, so 6, and 149 ticks
        // give 2980 ms, so 2.
        message.videoLength = progressBar.getProgress() * 20 / 1000;
        message.fileSize = String.valueOf(videoFile.length());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The first frame is saved under the message id; if reading the clip throws, the
            // message is sent without a preview picture.
            message.pictureLocal = AppUtils.saveBitmapToPicDir(retriever.getFrameAtTime(0), message.msgId + "_video");
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.getInstance().sendAndCheckMedia(message);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Works at any stage: stopRecording checks its own state, and the camera and player are
        // released in every case.
        stopRecording();
        cameraController.release();
        mediaPlayerManager.release();
    }
}
