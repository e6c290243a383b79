package app.chat.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.xiaoneng.activity.ShowPictureActivity;

/**
 * PictureWebViewClient - WebView 客户端，处理页面加载和 JS 接口
 *
 * 功能：
 * - 在页面开始加载时移除 accessibility、accessibilityTraversal 和 searchBoxJavaBridge_ 接口
 * - 拦截 URL 加载并使用 WebView 处理（不使用外部浏览器）
 */
public class PictureWebViewClient extends WebViewClient {

    public final ShowPictureActivity activity;

    public PictureWebViewClient(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        // Runs on every page start, so the interfaces are removed again for each page, including
        // pages loaded by the override below. It acts on activity.webView, not on the view argument.
        super.onPageStarted(view, url, favicon);

        // 移除 WebView 默认注入的 JS 接口
        activity.webView.removeJavascriptInterface("accessibility");
        activity.webView.removeJavascriptInterface("accessibilityTraversal");
        activity.webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 在当前 WebView 中加载 URL，而不是外部浏览器
        view.loadUrl(url);
        // Returning true marks the URL as handled; the loadUrl above already loads it in the same
        // WebView.
        return true;
    }
}
