/*
 * An order record passed between screens as a Parcelable and mapped by Gson through its @Expose
 * fields. The Parcel constructor and writeToParcel form a pair that must move the same fields in
 * the same order, including the nested Product, User, Contacts and Bank objects. getStatusStr
 * turns a numeric status into a localized label taken from string resources.
 */
package com.calmetix.market.entitiy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.calmetix.market.R;
import com.calmetix.market.common.adapter.AdapterModel;

public class Order implements Parcelable, AdapterModel {

    @Expose
    public String id;
    @Expose
    public int tradeType;
    @Expose
    public User buyer;
    @Expose
    public Product product;
    @Expose
    public int status;
    @Expose
    public long time;
    @Expose
    public int totalPrice;
    @Expose
    public Bank bank;
    @Expose
    public Contacts contacts;
    @Expose
    public int isPay = 0;
    @Expose
    public String reason;
    @Expose
    public String logistics;
    @Expose
    public int exped;

    public Order() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, product, buyer, contacts,
     * tradeType, bank, status, totalPrice, time, isPay, reason, logistics, exped. Each nested
     * Parcelable is loaded with its own class's loader so its CREATOR can be found.
     */
    protected Order(Parcel in) {
        id = in.readString();
        product = in.readParcelable(Product.class.getClassLoader());
        buyer = in.readParcelable(User.class.getClassLoader());
        contacts = in.readParcelable(Contacts.class.getClassLoader());
        tradeType = in.readInt();
        bank = in.readParcelable(Bank.class.getClassLoader());
        status = in.readInt();
        totalPrice = in.readInt();
        time = in.readLong();
        isPay = in.readInt();
        reason = in.readString();
        logistics = in.readString();
        exped = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means writing it here and reading it at the same position in the Parcel
     * constructor. A mismatch shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(product, flags);
        dest.writeParcelable(buyer, flags);
        dest.writeParcelable(contacts, flags);
        dest.writeInt(tradeType);
        dest.writeParcelable(bank, flags);
        dest.writeInt(status);
        dest.writeInt(totalPrice);
        dest.writeLong(time);
        dest.writeInt(isPay);
        dest.writeString(reason);
        dest.writeString(logistics);
        dest.writeInt(exped);
    }

    /**
     * Android looks this field up by name to rebuild orders from a Parcel.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Statuses 0 through 13 each select one string resource. Any other value, including a negative
     * one, returns the empty string.
     */
    public static String getStatusStr(Context context, int status) {
        String orderStatus = "";
        switch (status) {
            case 0:
                orderStatus = context.getString(R.string.order_status0);
                break;
            case 1:
                orderStatus = context.getString(R.string.order_status1);
                break;
            case 2:
                orderStatus = context.getString(R.string.order_status2);
                break;
            case 3:
                orderStatus = context.getString(R.string.order_status3);
                break;
            case 4:
                orderStatus = context.getString(R.string.order_status4);
                break;
            case 5:
                orderStatus = context.getString(R.string.order_status5);
                break;
            case 6:
                orderStatus = context.getString(R.string.order_status6);
                break;
            case 7:
                orderStatus = context.getString(R.string.order_status8);
                break;
            case 8:
                orderStatus = context.getString(R.string.order_status7);
                break;
            case 9:
                orderStatus = context.getString(R.string.order_status10);
                break;
            case 10:
                orderStatus = context.getString(R.string.order_status11);
                break;
            case 11:
                orderStatus = context.getString(R.string.order_status12);
                break;
            case 12:
                orderStatus = context.getString(R.string.order_status13);
                break;
            case 13:
                orderStatus = context.getString(R.string.order_status_str13);
                break;
        }
        return orderStatus;
    }

    /**
     * One view type, so getDataType needs no distinguishing value.
     */
    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }
}
