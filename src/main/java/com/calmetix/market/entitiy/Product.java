/*
 * A product listing that Gson fills through @Expose fields and that moves between Android
 * components as a Parcelable. It nests the Parcelables Location, User, Category and Video, plus
 * typed lists of Comment and User built with their CREATORs. Each of those types must therefore
 * also be Parcelable for a product to cross a Parcel.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.calmetix.market.common.adapter.AdapterModel;

import java.util.ArrayList;
import java.util.List;

public class Product implements AdapterModel, Parcelable {

    /**
     * Reads the fields in the exact order writeToParcel writes them. A field added, removed or
     * moved in one method must change the same way in the other, or every later value is read from
     * the wrong slot.
     */
    protected Product(Parcel in) {
        id = in.readString();
        time = in.readLong();
        price = in.readInt();
        originalPrice = in.readInt();
        // photos is always a fresh ArrayList filled by readList. A null class loader is passed,
        // since the list is declared to hold strings.
        photos = new ArrayList<>();
        in.readList(photos, null);
        // Typed lists are read back with the element type's CREATOR, matching writeTypedList on
        // the write side, which stores no class name per element.
        comments = in.createTypedArrayList(Comment.CREATOR);
        location = in.readParcelable(Location.class.getClassLoader());
        desc = in.readString();
        viewCount = in.readInt();
        status = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        loveCount = in.readInt();
        name = in.readString();
        category = in.readParcelable(Category.class.getClassLoader());
        favoriteStatus = in.readInt();
        favoriteCount = in.readInt();
        commentCount = in.readInt();
        currency = in.readString();
        degree = in.readInt();
        intentions = in.createTypedArrayList(User.CREATOR);
        favorites = in.createTypedArrayList(User.CREATOR);
        intentionCount = in.readInt();
        edited = in.readInt();
        editTime = in.readLong();
        freeShipping = in.readInt();
        postage = in.readInt();
        specifications = in.readString();
        video = in.readParcelable(Video.class.getClassLoader());
        updateDay = in.readInt();
        updateHour = in.readInt();
    }

    public Product() {
    }

    @Expose
    public String id;
    @Expose
    public long time;
    @Expose
    public int price;
    @Expose
    public int originalPrice;
    @Expose
    public List<String> photos;
    @Expose
    public List<Comment> comments;
    @Expose
    public Location location;
    @Expose
    public String desc;
    @Expose
    public int viewCount;
    @Expose
    public int status;
    @Expose
    public User user;
    @Expose
    public int loveCount = 0;
    @Expose
    public String name;
    @Expose
    public Category category;
    @Expose
    public int favoriteStatus;
    @Expose
    public int favoriteCount;
    @Expose
    public int commentCount;
    @Expose
    public String currency;
    @Expose
    public int degree;
    @Expose
    public List<User> intentions;
    @Expose
    public List<User> favorites;
    @Expose
    public int intentionCount;
    @Expose
    public int edited;
    @Expose
    public long editTime;
    @Expose
    public int freeShipping;
    @Expose
    public int postage;
    @Expose
    public String specifications;
    @Expose
    public Video video;
    @Expose
    public int updateDay;
    @Expose
    public int updateHour;




    /**
     * Returns 0 view types, unlike Category, Order and PhotoBucket, which return 1.
     */
    @Override
    public int getDataTypeCount() {
        return 0;
    }

    @Override
    public Object getDataType() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the Parcel layout: strings, numbers, the photo list, typed lists and
     * nested Parcelables, interleaved exactly as the Parcel constructor expects them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeInt(price);
        dest.writeInt(originalPrice);
        dest.writeList(photos);
        dest.writeTypedList(comments);
        dest.writeParcelable(location, flags);
        dest.writeString(desc);
        dest.writeInt(viewCount);
        dest.writeInt(status);
        dest.writeParcelable(user, flags);
        dest.writeInt(loveCount);
        dest.writeString(name);
        dest.writeParcelable(category, flags);
        dest.writeInt(favoriteStatus);
        dest.writeInt(favoriteCount);
        dest.writeInt(commentCount);
        dest.writeString(currency);
        dest.writeInt(degree);
        dest.writeTypedList(intentions);
        dest.writeTypedList(favorites);
        dest.writeInt(intentionCount);
        dest.writeInt(edited);
        dest.writeLong(editTime);
        dest.writeInt(freeShipping);
        dest.writeInt(postage);
        dest.writeString(specifications);
        dest.writeParcelable(video, flags);
        dest.writeInt(updateDay);
        dest.writeInt(updateHour);
    }

    /**
     * Android finds this field by name to rebuild products, including those nested in an Order's
     * Parcel data.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
