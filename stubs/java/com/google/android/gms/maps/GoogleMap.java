// A plain stand-in for Google Maps (not served for the support library), called members only.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map on a plain surface: markers are rows showing their titles, a tap on a marker shows its info window,
 * a tap on the surface is a map click at the camera target
 */
public final class GoogleMap {
    private final ViewGroup mSurface;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera = new CameraUpdate(new LatLng(0, 0), 0);
    private View mInfoWindow;
    private OnMapClickListener mMapClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    GoogleMap(ViewGroup surface) {
        mSurface = surface;
        mSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapClickListener != null) {
                    // Passes the camera target, where Google Maps passes the tapped point.
                    mMapClickListener.onMapClick(mCamera.target);
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * No location layer on the stand-in map
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        // Each marker is a visible text row of its title; Google Maps draws markers on the map,
        // not as views.
        TextView view = new TextView(mSurface.getContext());
        final Marker marker = new Marker(options, view);
        view.setText(marker.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        mMarkers.add(marker);
        mSurface.addView(view);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mSurface.removeAllViews();
        mInfoWindow = null;
    }

    /**
     * Hands a picture of the map surface to the callback
     */
    public void snapshot(SnapshotReadyCallback callback) {
        // Draws and calls back at once; Google Maps delivers the snapshot asynchronously, after
        // rendering.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mSurface.getWidth(), 1), Math.max(mSurface.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mSurface.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    /**
     * Shows the marker's info window (the adapter's view, or its title and snippet); a tap on it goes to the
     * info-window listener
     */
    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return;
            }
            TextView text = new TextView(mSurface.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mSurface.removeView(mInfoWindow);
        mInfoWindow = window;
        mSurface.addView(window);
    }
}
