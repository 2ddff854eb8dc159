// Stand-in for the JsBridge library's BridgeWebViewClient: injects the page side of the bridge
// (window.WebViewJavascriptBridge) into every page that finishes loading.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The library's client loads its bridge script from an asset file instead.
        webView.evaluateJavascript(BridgeWebView.PAGE_SCRIPT, null);
    }
}
