// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps.model;

import android.view.View;

/**
 * A marker on the map, shown by its view on the map surface
 */
public final class Marker {
    private final MarkerOptions mOptions;
    private final View mView;

    public Marker(MarkerOptions options, View view) {
        mOptions = options;
        mView = view;
    }

    public String getTitle() {
        return mOptions.title;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    /**
     * Same as a tap on the marker
     */
    public void showInfoWindow() {
        // This fires a click, unlike the Maps SDK.
        mView.performClick();
    }
}
