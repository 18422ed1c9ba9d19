/*
 * Position value holding latitude, longitude and an address set after decoding. It is Parcelable,
 * so it can be passed in Intents and Bundles. The parcel order is latitude, longitude, address,
 * and the Parcel constructor must read in the same order that writeToParcel writes.
 */
package com.calmetix.market.common.map.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position found or picked on a map, with its address once decoded.
 */
public class LocationInfo implements Parcelable {
    private double latitude;
    private double longitude;
    /**
     * Stays null until setAddress is called, because the coordinate constructor does not set it.
     */
    private String address;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected LocationInfo(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        // A null address written with writeString reads back as null.
        address = in.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
    }

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
