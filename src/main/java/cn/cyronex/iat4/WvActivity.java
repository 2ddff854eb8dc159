/*
 * Loads extra "url" in a WebView with JavaScript and DOM storage on, and keeps link navigation
 * inside it.
 */
package cn.cyronex.iat4;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page opened by the page's toWeb: extra "url". */
public class WvActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
