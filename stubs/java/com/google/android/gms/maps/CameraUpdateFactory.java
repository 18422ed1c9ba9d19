// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /**
     * Centres on the bounds; the padding only matters to a real map's zoom
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Ignores padding, which Google Maps uses to fit the zoom.
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), Float.NaN);
    }
}
