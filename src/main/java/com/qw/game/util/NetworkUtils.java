/*
 * Reports the kind of the active network, read from ConnectivityManager, as a short string.
 */
package com.qw.game.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the download report.
 */
public class NetworkUtils {

    /**
     * "WIFI" or "MOBILE" for a connected network of that kind, otherwise "NONE".
     */
    public static String getNetworkTypeString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing or disconnected network, and a connected one of any other type such as
        // ethernet, all fall through to NONE.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return "WIFI";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                return "MOBILE";
        }
        return "NONE";
    }
}
