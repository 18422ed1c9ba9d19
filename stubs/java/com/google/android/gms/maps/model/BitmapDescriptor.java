// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
