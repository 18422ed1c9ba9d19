package com.calmetix.market.common.map;

import android.content.Context;

import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.ui.fragment.BaseMapFragment;
import com.calmetix.market.ui.fragment.GoogleLocationShareFragment;

/**
 * Hands out the map fragment of the location screen (only the Google map is in the app)
 */
public class MapFragmentFactory {

    /**
     * Map for picking a location
     */
    public static BaseMapFragment getMapFragment(Context context, BaseMapFragment.MapListener mapListener) {
        // Always a GoogleLocationShareFragment with no user; context is not used by either
        // overload.
        return new GoogleLocationShareFragment(null, mapListener);
    }

    /**
     * Map showing a given location, with the user's nickname on its marker
     */
    public static BaseMapFragment getMapFragment(Context context, User user, LocationInfo locationInfo,
                                                 BaseMapFragment.MapListener mapListener) {
        // The same fragment class, given the user and the location to show.
        return new GoogleLocationShareFragment(user, locationInfo, mapListener);
    }
}
