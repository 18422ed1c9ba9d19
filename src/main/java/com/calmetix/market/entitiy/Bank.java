/*
 * Bank account value with three text fields. @Expose marks the fields for Gson when exposure
 * filtering is on, and Parcelable lets the value pass between screens. The Parcel constructor
 * reads bankName, accountName and accountNumber in the order writeToParcel writes them.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A seller's bank account for bank-transfer orders.
 */
public class Bank implements Parcelable {
    @Expose
    public String bankName;
    @Expose
    public String accountName;
    @Expose
    public String accountNumber;

    public Bank() {
    }

    public Bank(String bankName, String accountName, String accountNumber) {
        this.bankName = bankName;
        this.accountName = accountName;
        this.accountNumber = accountNumber;
    }

    /**
     * A new field must be added at the same place here and in writeToParcel, or every later field
     * is read shifted.
     */
    protected Bank(Parcel in) {
        bankName = in.readString();
        accountName = in.readString();
        accountNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(accountName);
        dest.writeString(accountNumber);
    }

    public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };
}
