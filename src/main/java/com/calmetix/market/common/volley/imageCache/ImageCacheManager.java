package com.calmetix.market.common.volley.imageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.calmetix.market.common.volley.VolleyUtils;

/**
 * Volley ImageLoader with a bitmap cache in memory.
 */
public class ImageCacheManager {

    /**
     * init does not read the type; either value gives the same memory cache.
     */
    public enum CacheType {
        DISK, MEMORY
    }

    private static ImageCacheManager mInstance;
    private ImageLoader mImageLoader;

    /**
     * Created on first call; init must run before getImageLoader returns non-null.
     */
    public static ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager();
        }
        return mInstance;
    }

    /**
     * Create the ImageLoader on the app's request queue. Bitmaps are kept in an LruCache of cacheSize bytes;
     * on disk the downloaded responses are kept by the request queue's own cache, so uniqueName,
     * compressFormat and quality are not needed whatever the type.
     */
    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat,
                     int quality, CacheType type) {
        // Needs VolleyUtils.initialize first, or the loader gets a null queue. Calling init again
        // drops the cached bitmaps.
        mImageLoader = new ImageLoader(VolleyUtils.getRequestQueue(), new BitmapLruImageCache(cacheSize));
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * Memory cache of bitmaps, sized in bytes
     */
    private static class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapLruImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Size in bytes, to match cacheSize: a 100x100 ARGB_8888 bitmap gives 400 * 100 =
            // 40000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
