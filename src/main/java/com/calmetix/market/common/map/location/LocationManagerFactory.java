package com.calmetix.market.common.map.location;

import android.content.Context;

/**
 * Gives the location manager for a map mode ("google" or "baidu", see CommonUtils.locationMode).
 */
public class LocationManagerFactory {

    /**
     * The Baidu SDK is not part of the app, so every mode is served by the platform's positioning.
     */
    public static AbsLocationManager create(Context context, String mode) {
        // mode is not read; every call returns a new SystemLocationManager.
        return new SystemLocationManager(context);
    }
}
