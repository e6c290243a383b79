/*
 * Plays one local clip with a play button and a progress bar. onCreate prepares a MediaPlayer from
 * the "localpath" extra, sizes the bar to the clip's duration, and ties the player's display to
 * the SurfaceView's surface for as long as that surface exists. It then schedules
 * PlaybackProgressTask on the timer, and handler turns messages with what 110 into a bar update
 * from the player's position. onDestroy cancels the timer before releasing and nulling the player.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import com.cyvidor.mirror.R;

import java.util.Timer;

import app.video.PlaybackProgressTask;
import app.video.VideoCompletionListener;

/**
 * A recorded clip's preview (the extra "localpath"): player plays it when playButton is tapped,
 * handler hears the progress ticks (what 110) and playButton shows again when it ends.
 */
public class VideoPreviewActivity extends Activity {
    /**
     * A Handler built with no looper binds to the thread that creates the activity, so setProgress
     * runs on that thread whichever thread sends the message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets player to null, so a message queued before that is dropped here
            // instead of reaching a released player.
            if (msg.what == 110 && player != null) {
                progressBar.setProgress(player.getCurrentPosition());
            }
        }
    };
    public View playButton;
    public MediaPlayer player;
    public ProgressBar progressBar;
    public Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_video_preview);
        playButton = findViewById(R.id.xn_preview_play);
        progressBar = (ProgressBar) findViewById(R.id.xn_preview_progress);
        player = new MediaPlayer();
        player.setOnCompletionListener(new VideoCompletionListener(this));
        try {
            player.setDataSource(getIntent().getStringExtra("localpath"));
            // prepare() is synchronous, so getDuration below already has the clip's length. A
            // failing data source or prepare ends the screen before any listener or the timer is
            // set up.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            // The return skips the timer schedule; onDestroy still cancels the unscheduled timer
            // and releases the player.
            return;
        }
        // Duration and position are both in milliseconds, so with a 5000 ms clip the bar's max is
        // 5000 and a position of 2500 fills half.
        progressBar.setMax(player.getDuration());
        ((SurfaceView) findViewById(R.id.xn_preview_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                // The player has no display until a surface exists, so video only shows after this
                // callback.
                player.setDisplay(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the player so it stops drawing to a surface that is going away.
                player.setDisplay(null);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                player.start();
            }
        });
        // With a delay of 0 and a period of 100, the first task runs at once and then every 100 ms
        // until onDestroy cancels the timer.
        timer.schedule(new PlaybackProgressTask(this), 0, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no further tick reaches the player while it is released.
        timer.cancel();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
