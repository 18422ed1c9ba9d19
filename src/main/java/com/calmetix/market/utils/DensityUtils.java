/*
 * Converts dp to pixels using the display density, rounded to nearest, so 15 dp at density 2.75
 * gives 41.
 */
package com.calmetix.market.utils;

import android.content.Context;

/**
 * dp / px conversion.
 */
public class DensityUtils {

    /**
     * dp to px
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
