package cn.xiaoneng.video;

import android.app.Activity;

import app.video.DownloadVideoTask;

/**
 * The chat's video player, started with the extras "videourl" and "localpath"; a clip not yet on
 * the phone is downloaded first (DownloadVideoTask reports to VideoPlayerCallback). Comes with the
 * video job.
 */
public class XNVideoPlayer extends Activity {
    public String videoPath;

    public class VideoPlayerCallback implements DownloadVideoTask.DownloadCallback {
        @Override
        public void notifyResult(String path) {
            videoPath = path;
        }
    }
}
