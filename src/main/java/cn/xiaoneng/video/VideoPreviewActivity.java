package cn.xiaoneng.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

/**
 * The recorded clip's preview: player plays it, handler hears the progress ticks (what 110) and
 * playButton shows again when it ends. Comes with the video job.
 */
public class VideoPreviewActivity extends Activity {
    public Handler handler = new Handler();
    public View playButton;
    public MediaPlayer player;
}
