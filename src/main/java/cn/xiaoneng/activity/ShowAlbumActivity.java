package cn.xiaoneng.activity;

import android.app.Activity;

/**
 * The tool grid's picture entry: picks a picture from the album to send. Comes with the picture job.
 */
public class ShowAlbumActivity extends Activity {
}
