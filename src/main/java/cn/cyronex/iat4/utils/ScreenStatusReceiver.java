/*
 * Broadcast receiver that forwards screen on and off events to the web page through the bridge.
 */
package cn.cyronex.iat4.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/** Tells the page's "screenStatus" handler "on" or "off" when the screen turns on or off. */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private final BridgeWebView webView;

    public ScreenStatusReceiver(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action other than ACTION_SCREEN_ON is reported as "off", so the filter the
        // receiver is registered with decides what counts.
        webView.callHandler("screenStatus", Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "on" : "off", null);
    }
}
