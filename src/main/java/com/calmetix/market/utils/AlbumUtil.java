/*
 * Builds and caches the album list. init must be called first to take the ContentResolver. Then
 * getImagesBucketList queries MediaStore and groups each image row by bucket id. The same list is
 * returned again until a refresh is requested.
 */
package com.calmetix.market.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calmetix.market.entitiy.ImageItem;
import com.calmetix.market.entitiy.PhotoBucket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from MediaStore, grouped by album (bucket).
 */
public class AlbumUtil {

    private ContentResolver contentResolver;
    private List<PhotoBucket> bucketList;

    public void init(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Albums with their photos, oldest photo first
     *
     * @param refresh query MediaStore again even if the albums were read before
     */
    public List<PhotoBucket> getImagesBucketList(boolean refresh) {
        if (bucketList != null && !refresh) {
            return bucketList;
        }
        // LinkedHashMap keeps albums in the order their first photo appears, so the album holding
        // the oldest photo comes first.
        Map<String, PhotoBucket> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED);
        // A null cursor yields an empty list, which is cached like any other.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                PhotoBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new PhotoBucket();
                    // The album name is taken from the album's first row only.
                    bucket.bucketName = cursor.getString(1);
                    bucket.photoList = new ArrayList<>();
                    buckets.put(bucketId, bucket);
                }
                // "file:///" + absolute path, as the callers expect
                String photoPath = "file:///" + cursor.getString(2);
                ImageItem item = new ImageItem();
                item.setPhotoPath(photoPath);
                item.setThumbnailPath(photoPath);
                bucket.photoList.add(item);
                // count is incremented alongside each photo added to photoList.
                bucket.count++;
            }
            cursor.close();
        }
        // Each query makes a new list, so callers still holding the old one keep the old data.
        bucketList = new ArrayList<>(buckets.values());
        return bucketList;
    }
}
