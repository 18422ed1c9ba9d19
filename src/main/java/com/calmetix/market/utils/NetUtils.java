/*
 * Reports whether the device is online by asking the system ConnectivityManager for its active
 * network.
 */
package com.calmetix.market.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetUtils {

    /**
     * @return whether a network connection is up
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as offline; otherwise the
        // answer is that network's connected state.
        return info != null && info.isConnected();
    }
}
