/*
 * Opens a link from a chat message in a full-screen WebView built in code, with no layout file.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the page at the extra "urlintextmsg", following its links in place.
 */
public class XNExplorerActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("urlintextmsg");
        // Without the extra the screen stays blank rather than loading a null address.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
