package com.calmetix.market.utils;

import android.content.Context;

/**
 * Screen size.
 */
public class ScreenUtils {

    /**
     * screen height in px
     */
    public static int getScreenHeight(Context context) {
        // Pixel height of the current configuration, so it changes with rotation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
