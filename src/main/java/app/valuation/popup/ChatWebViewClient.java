/*
 * WebViewClient for the picture WebViews that MessageAdapter.setupWebView configures. Every link
 * is loaded in the same view, and each page start removes three named JavaScript interfaces. Each
 * finished page posts a ShowWebViewRunnable that shows the view after 200 ms.
 */
package app.valuation.popup;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ChatWebViewClient extends WebViewClient {

    public final WebView webView;

    public ChatWebViewClient(MessageAdapter messageAdapter, final WebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * 在当前WebView中打开新的网页
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // getView makes the view INVISIBLE before each load, so the picture appears only when this
        // delayed runnable runs.
        webView.postDelayed(new ShowWebViewRunnable(this), 200L);
        super.onPageFinished(view, url);
    }

    /**
     * 页面开始加载的时候
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // 移除系统注入的JavaScript接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

    }
}
