package cn.xiaoneng.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.view.View;

/**
 * The picture viewer, started with the extras "picturetype", "picturesource" and "picturelocal":
 * d_4 shows the picture, f is its bar (a long press shows it, a tap hides it or closes the viewer;
 * j and k are the tap's down and up times). Its view comes with the picture job.
 */
public class ShowPictureActivity extends Activity {
    public View f;
    public long j;
    public long k;
    public WebView d_4;
}
