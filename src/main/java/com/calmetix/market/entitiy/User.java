/*
 * A user profile that Gson maps through @Expose fields and that travels in Parcels, including
 * inside Order and inside Product's typed lists.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.calmetix.market.common.adapter.AdapterModel;

public class User implements Parcelable, AdapterModel {

    /**
     * The string fields start as empty strings, so a User made with the no-argument constructor
     * has no null text until something assigns one.
     */
    @Expose
    public String headpic = "";
    @Expose
    public String nickname = "";
    @Expose
    public String id = "";
    @Expose
    public String signature = "";
    @Expose
    public int follow;

    public User() {
    }

    /**
     * The intro argument becomes signature, and followed becomes follow.
     */
    public User(String headpic, String nickname, String id, String intro, int followed) {
        this.headpic = headpic;
        this.nickname = nickname;
        this.id = id;
        this.signature = intro;
        this.follow = followed;
    }

    @Override
    public int getDataTypeCount() {
        return 0;
    }

    @Override
    public Object getDataType() {
        return null;
    }

    /**
     * Reads headpic, nickname, id, signature, follow, the same order writeToParcel uses. Changing
     * one side without the other shifts the values.
     */
    protected User(Parcel in) {
        headpic = in.readString();
        nickname = in.readString();
        id = in.readString();
        signature = in.readString();
        follow = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headpic);
        dest.writeString(nickname);
        dest.writeString(id);
        dest.writeString(signature);
        dest.writeInt(follow);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * signature is labeled intro in the output, and follow is not printed.
     */
    @Override
    public String toString() {
        return "User{" +
                "headpic='" + headpic + '\'' +
                ", nickname='" + nickname + '\'' +
                ", id='" + id + '\'' +
                ", intro='" + signature + '\'' +
                '}';
    }
}
