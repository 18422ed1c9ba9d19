/*
 * Holds a product's video URL and thumbnail URL for Gson, and passes them between Android
 * components as a Parcelable. writeToParcel writes video and then videoThumb. The Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A product's video: the video URL and its thumbnail URL ("" if none).
 */
public class Video implements Parcelable {
    @Expose
    public String video = "";
    @Expose
    public String videoThumb = "";

    public Video() {
    }

    protected Video(Parcel in) {
        video = in.readString();
        videoThumb = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so there are no content flags
        // to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(video);
        dest.writeString(videoThumb);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
