package cn.xiaoneng.activity;

import android.app.Activity;

/**
 * The tool grid's camera entry: takes a picture to send. Comes with the picture job.
 */
public class ShowCameraActivity extends Activity {
}
