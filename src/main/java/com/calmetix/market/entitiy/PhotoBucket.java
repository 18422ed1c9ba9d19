/*
 * Groups picked photos under a bucket name for an adapter list, and can be passed through a
 * Parcel.
 */
package com.calmetix.market.entitiy;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmetix.market.common.adapter.AdapterModel;

import java.util.List;

public class PhotoBucket implements AdapterModel, Parcelable {
    /**
     * count is stored separately from photoList, and nothing here keeps it equal to the list size.
     */
    public int count = 0;
    public String bucketName;
    public List<ImageItem> photoList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as count, bucketName, photoList; createFromParcel reads them in the same order,
     * loading list items with ImageItem's class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeString(this.bucketName);
        dest.writeList(this.photoList);
    }

    public static final Parcelable.Creator<PhotoBucket> CREATOR = new Parcelable.Creator<PhotoBucket>() {
        @Override
        public PhotoBucket createFromParcel(Parcel source) {
            PhotoBucket photoBucket = new PhotoBucket();
            photoBucket.count = source.readInt();
            photoBucket.bucketName = source.readString();
            photoBucket.photoList = source.readArrayList(ImageItem.class.getClassLoader());
            return photoBucket;
        }

        @Override
        public PhotoBucket[] newArray(int size) {
            return new PhotoBucket[size];
        }
    };

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }
}
