package com.calmetix.market.common.map.location;

import android.content.Context;

/**
 * Positioning and address decoding; LocationManagerFactory gives the implementation.
 */
public abstract class AbsLocationManager {
    protected Context mContext;
    protected MLocationListener mLocationListener;

    public AbsLocationManager(Context context) {
        mContext = context;
    }

    /**
     * May be null. SystemLocationManager checks for null before every report.
     */
    public void setLocationListener(MLocationListener listener) {
        mLocationListener = listener;
    }

    /**
     * Start positioning; the listener gets the first position found or a timeout.
     */
    public abstract void start();

    /**
     * Cancels updates and any pending timeout. Calling it when nothing is running is harmless in
     * SystemLocationManager.
     */
    public abstract void stop();

    /**
     * Decode the address of a position; the callback runs on the main thread.
     */
    public abstract void getAddressInfo(LocationInfo info, AddressInfoCallback callback);

    public interface AddressInfoCallback {
        void callback(String address);
    }
}
