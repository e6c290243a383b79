/*
 * Shows one picture full-screen in a WebView and prefers a copy on the device over loading it from
 * its source. The view's client, touch listener and long-press listener each get this activity, so
 * they can reach the bar, the timing fields and the WebView.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyvidor.mirror.R;

import java.io.File;

import app.chat.ui.PictureLongClickListener;
import app.chat.ui.PictureTouchListener;
import app.chat.ui.PictureWebViewClient;

/**
 * The picture viewer, started with the extras "picturetype", "picturesource" and "picturelocal":
 * webView shows the local file when it is there, else the source address; pictureBar is its bar
 * (a long press shows it, a tap hides it or closes the viewer; touchDownTime and touchUpTime are
 * the tap's down and up times).
 */
public class ShowPictureActivity extends Activity {
    public View pictureBar;
    public long touchDownTime;
    public long touchUpTime;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_show_picture);
        webView = (WebView) findViewById(R.id.xn_picture_web);
        pictureBar = findViewById(R.id.xn_picture_bar);
        // Wide viewport with overview mode loads the picture zoomed out to the screen's width;
        // built-in zoom adds pinch zooming.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new PictureWebViewClient(this));
        webView.setOnTouchListener(new PictureTouchListener(this));
        webView.setOnLongClickListener(new PictureLongClickListener(this));
        findViewById(R.id.xn_picture_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        String local = getIntent().getStringExtra("picturelocal");
        // A local path counts only if it names an existing regular file; a missing or deleted copy
        // falls back to the source address.
        if (local != null && new File(local).isFile()) {
            webView.loadUrl("file://" + local);
        } else {
            webView.loadUrl(getIntent().getStringExtra("picturesource"));
        }
    }
}
