// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
