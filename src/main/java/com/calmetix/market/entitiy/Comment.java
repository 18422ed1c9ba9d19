/*
 * Product comment that Gson fills through its @Expose fields. It is Parcelable, and its author is
 * nested inside the parcel as a parcelable object.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A comment on a product.
 */
public class Comment implements Parcelable {
    @Expose
    public String id;
    @Expose
    public User user;
    @Expose
    public String content;
    @Expose
    public long time;

    public Comment() {
    }

    public Comment(String id, User user, String content, long time) {
        this.id = id;
        this.user = user;
        this.content = content;
        this.time = time;
    }

    protected Comment(Parcel in) {
        id = in.readString();
        // readParcelable needs User's class loader to rebuild the nested author. A null user
        // written by writeParcelable reads back as null.
        user = in.readParcelable(User.class.getClassLoader());
        content = in.readString();
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // flags are passed on, so the nested user is written with the same write flags as the
        // comment.
        dest.writeParcelable(user, flags);
        dest.writeString(content);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
