/*
 * Passes the tag and message unchanged to Android's Log, at info or error level.
 */
package com.calmetix.market.utils;

import android.util.Log;

/**
 * Log output of the app.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
