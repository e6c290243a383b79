/*
 * Shows a chat video in a VideoView, either from a copy already on disk or after downloading it.
 * onCreate installs LoopingPreparedListener and then checks the "localpath" file. A non-empty file
 * plays at once through play; otherwise DownloadVideoTask fetches "videourl" toward that path, and
 * its callback calls play with the path it reports.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.cyvidor.mirror.R;

import java.io.File;

import app.video.DownloadVideoTask;
import app.video.LoopingPreparedListener;

/**
 * The chat's video player, started with the extras "videourl" and "localpath": a clip not yet on
 * the phone is downloaded to localpath first (DownloadVideoTask reports to VideoPlayerCallback),
 * then it plays in a loop.
 */
public class XNVideoPlayer extends Activity {
    public String videoPath;
    public VideoView videoView;
    public View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_video_player);
        videoView = (VideoView) findViewById(R.id.xn_video_view);
        loading = findViewById(R.id.xn_video_loading);
        videoView.setOnPreparedListener(new LoopingPreparedListener(this));
        String local = getIntent().getStringExtra("localpath");
        // length() returns 0 for a missing file as well as an empty one, so both cases go to the
        // download.
        if (local != null && new File(local).length() > 0) {
            play(local);
        } else {
            new DownloadVideoTask(local, new VideoPlayerCallback()).execute(getIntent().getStringExtra("videourl"));
        }
    }

    /**
     * Both the local case and the downloaded case enter here, so the loading view is hidden only
     * once a path is ready to play.
     */
    public void play(String path) {
        videoPath = path;
        loading.setVisibility(View.GONE);
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    /**
     * The class is inner, not static, so notifyResult can call this activity's play directly.
     */
    public class VideoPlayerCallback implements DownloadVideoTask.DownloadCallback {
        @Override
        public void notifyResult(String path) {
            play(path);
        }
    }
}
