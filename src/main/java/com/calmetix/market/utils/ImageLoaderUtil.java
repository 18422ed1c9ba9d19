package com.calmetix.market.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for Universal-Image-Loader.
 */
public class ImageLoaderUtil {

    private static DisplayImageOptions displayOptions;
    private static DisplayImageOptions productDisplayOptions;

    /**
     * Default options: cached in memory and on disk, EXIF orientation applied
     */
    public static DisplayImageOptions getDisplayOptions() {
        // Built on first use, then the same options are returned to every caller.
        if (displayOptions == null) {
            displayOptions = builder().build();
        }
        return displayOptions;
    }

    /**
     * Default options with rounded corners
     *
     * @param cornerRadius corner radius in pixels (90 gives round head pictures)
     */
    public static DisplayImageOptions getDisplayOptions(int cornerRadius) {
        // Builds new options on every call, since the radius differs between callers.
        return builder().displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
    }

    /**
     * Options for product photos: decoded to the exact size of the view
     */
    public static DisplayImageOptions getProductDisplayOptions() {
        if (productDisplayOptions == null) {
            // EXACTLY decodes to the view's size rather than a power-of-two subsample.
            productDisplayOptions = builder().imageScaleType(ImageScaleType.EXACTLY).build();
        }
        return productDisplayOptions;
    }

    /**
     * Every option set here caches in memory and on disk and applies EXIF orientation.
     */
    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }
}
