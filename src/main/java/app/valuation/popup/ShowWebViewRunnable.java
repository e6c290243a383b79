/*
 * Runnable that ChatWebViewClient posts after a page finishes; it makes the client's WebView
 * visible.
 */
package app.valuation.popup;

import android.view.View;

public class ShowWebViewRunnable implements Runnable{

    public final ChatWebViewClient client;

    public ShowWebViewRunnable(ChatWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.webView.setVisibility(View.VISIBLE);
    }

}
