/*
 * Classifies the active network. Both public methods go through activeNetwork, which returns null
 * when there is no connectivity service or no active network.
 */
package com.pritatec.touch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * "wifi" on Wi-Fi, "mobile" on a mobile network, "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * True on a mobile network whose access point goes through the operator's WAP proxy (such as
     * "cmwap").
     */
    public static boolean isProxyEnabled(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A mobile network's extra info is its access point name; it is lowercased first, so
        // "CMWAP" also matches.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
