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
 * d_4 shows the local file when it is there, else the source address; f is its bar (a long press
 * shows it, a tap hides it or closes the viewer; j and k are the tap's down and up times).
 */
public class ShowPictureActivity extends Activity {
    public View f;
    public long j;
    public long k;
    public WebView d_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_show_picture);
        d_4 = (WebView) findViewById(R.id.xn_picture_web);
        f = findViewById(R.id.xn_picture_bar);
        d_4.getSettings().setUseWideViewPort(true);
        d_4.getSettings().setLoadWithOverviewMode(true);
        d_4.getSettings().setBuiltInZoomControls(true);
        d_4.setWebViewClient(new PictureWebViewClient(this));
        d_4.setOnTouchListener(new PictureTouchListener(this));
        d_4.setOnLongClickListener(new PictureLongClickListener(this));
        findViewById(R.id.xn_picture_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        String local = getIntent().getStringExtra("picturelocal");
        if (local != null && new File(local).isFile()) {
            d_4.loadUrl("file://" + local);
        } else {
            d_4.loadUrl(getIntent().getStringExtra("picturesource"));
        }
    }
}
