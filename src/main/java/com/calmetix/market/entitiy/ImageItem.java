/*
 * Album photo record for the chooser, holding the full path, the thumbnail path and a selected
 * flag. It is Parcelable, so a selection can pass between screens.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of the device's albums, as picked in the photo chooser.
 */
public class ImageItem implements Parcelable {
    private String photoPath;
    private String thumbnailPath;
    /**
     * The selection state travels with the item, so it survives parcelling.
     */
    private boolean select;

    public ImageItem() {
    }

    /**
     * Field order must match writeToParcel: photo path, thumbnail path, then the flag.
     */
    protected ImageItem(Parcel in) {
        photoPath = in.readString();
        thumbnailPath = in.readString();
        // The flag is stored as one byte, 1 for selected and 0 otherwise. Any non-zero byte reads
        // back as true.
        select = in.readByte() != 0;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoPath);
        dest.writeString(thumbnailPath);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
