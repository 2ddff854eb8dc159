/*
 * Finds the device's IPv4 address, either from the Wi-Fi connection info or by scanning every
 * network interface.
 */
package cn.cyronex.iat4.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtils {

    /** The Wi-Fi address, or "0.0.0.0" when Wi-Fi has none. */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        // The int holds the address lowest byte first, so masking from the bottom up gives the
        // dotted order: 0x0100A8C0 becomes 192.168.0.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The first IPv4 address of the network interfaces that is not loopback, else "0.0.0.0". */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, so with
            // several IPv4 addresses that are not loopback the first one wins; IPv6 addresses are
            // skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }
}
