package com.calmetix.market.common.map.location;

/**
 * Result of a positioning started with AbsLocationManager.start().
 */
public interface MLocationListener {

    /**
     * info carries coordinates only; its address is null.
     */
    void onLocation(LocationInfo info);

    /**
     * No position was found in time.
     */
    void onLocationTimeout();
}
