/*
 * Place value with coordinates and address text. Gson fills it through its @Expose fields, and it
 * passes between screens as a Parcelable.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A place: coordinates and address text.
 */
public class Location implements Parcelable {
    @Expose
    public double latitude;
    @Expose
    public double longitude;
    @Expose
    public String address;

    /**
     * With this constructor both coordinates stay 0.0 and the address stays null until something
     * sets them.
     */
    public Location() {
    }

    /**
     * Reads latitude, longitude and address in the order writeToParcel writes them.
     */
    protected Location(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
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

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
