/*
 * Recipient value of an order, filled by Gson from its @Expose fields or rebuilt from a Parcel.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * An order's recipient.
 */
public class Contacts implements Parcelable {
    @Expose
    public String id;
    @Expose
    public String name;
    @Expose
    public String phone;
    @Expose
    public String address;

    /**
     * Only the no-argument constructor is public, so fields are set directly or by Gson.
     */
    public Contacts() {
    }

    /**
     * Reads id, name, phone and address in exactly the order writeToParcel writes them. Any field
     * that was null comes back null.
     */
    protected Contacts(Parcel in) {
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
    }

    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel in) {
            return new Contacts(in);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };
}
