// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Fragment holding the map; its view is a plain layout used as the map surface
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private OnMapReadyCallback mCallback;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout surface = new LinearLayout(getActivity());
        surface.setOrientation(LinearLayout.VERTICAL);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMap = new GoogleMap((ViewGroup) view);
        if (mCallback != null) { // on a later turn of the main looper, as the SDK's map is ready after the view is made
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onMapReady(mMap);
                }
            });
        }
    }

    /**
     * Hands the map to the callback once the map view exists
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            callback.onMapReady(mMap);
        } else {
            // Only the last callback set before the view exists is kept; the Maps SDK calls every
            // one.
            mCallback = callback;
        }
    }
}
