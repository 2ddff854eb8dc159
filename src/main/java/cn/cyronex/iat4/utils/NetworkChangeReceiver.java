/*
 * Broadcast receiver that reads the active network on each broadcast and pushes its kind to the
 * web page through the bridge.
 */
package cn.cyronex.iat4.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/** Tells the page's "netChange" handler "wifi", "mobile" or "none" when the network changes. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final BridgeWebView webView;

    public NetworkChangeReceiver(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String state = "none";
        // With no active network the info is null; any connected type other than Wi-Fi, Ethernet
        // included, is reported as "mobile".
        if (info != null && info.isConnected()) {
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        // The null callback means the page's reply is ignored.
        webView.callHandler("netChange", state, null);
    }
}
