package com.calmetix.market.common.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue.
 */
public class VolleyUtils {
    private static RequestQueue mRequestQueue;

    /**
     * Create the request queue; called once from the Application.
     */
    public static void initialize(Context context) {
        // Calling this again replaces the queue; requests already queued stay on the old one.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * null until initialize has run.
     */
    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
