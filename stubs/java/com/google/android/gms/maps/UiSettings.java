// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps;

/**
 * Map controls; the stand-in map draws no controls, so the settings are no-ops
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
