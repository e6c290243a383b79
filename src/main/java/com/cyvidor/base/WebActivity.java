/*
 * Opens a URL in a WebView under a title chosen by the caller. launch puts "title" and "url" into
 * the intent extras, and onCreate reads them back under the same keys. open simply forwards an
 * Activity to launch.
 */
package com.cyvidor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.base.ActivityContext;

/**
 * Shows a web page in the app under the given title.
 */
public class WebActivity extends ActivityContext {

    public static void launch(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url));
    }

    public static void open(Activity activity, String title, String url) {
        launch(activity, title, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // The WebView is created in code and becomes the whole content view, with no layout file.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
