/*
 * On each broadcast it reads the active network from ConnectivityManager and calls wifi or mob on
 * the callback passed to the constructor.
 */
package cn.cyronex.iat4.projection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells the callback whether the active network is Wi-Fi or mobile; nothing when there is none. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final NetChangeCallBack callBack;

    public NetworkChangeReceiver(NetChangeCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // When there is no manager, no active network, or a network that is not yet connected, the
        // method returns without calling back.
        if (info == null || !info.isConnected())
            return;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            callBack.wifi();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            callBack.mob();
        }
    }
}
