package com.calmetix.market.common.map;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location settings of the device.
 */
public class LocationUtils {

    /**
     * @return whether positioning is on (GPS or network)
     */
    public static boolean isGpsOpen(Context context) {
        // True if either the GPS or the network provider is on.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Open the system's location settings.
     */
    public static void openGpsSetting(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the Application, start the
        // settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
