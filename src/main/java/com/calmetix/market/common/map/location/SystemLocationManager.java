/*
 * One-shot positioning on the platform LocationManager, with a timeout on the main thread. start
 * clears any earlier run, arms the timeout, registers for updates on each enabled provider among
 * GPS and network, and replays the newest last-known fix at once. The first fix that reaches
 * onLocationChanged stops everything and goes to the listener. If the timeout comes first, it
 * stops everything and reports a timeout instead. getAddressInfo geocodes on a worker thread and
 * posts the text back through the same main-thread handler.
 */
package com.calmetix.market.common.map.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Positioning with the platform's android.location: the last known position if there is one, else the
 * first update from the GPS or network provider, within LOCATION_TIMEOUT.
 */
public class SystemLocationManager extends AbsLocationManager implements LocationListener {
    /**
     * 30 seconds, in milliseconds.
     */
    private static final long LOCATION_TIMEOUT = 30 * 1000;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stop();
            if (mLocationListener != null) {
                mLocationListener.onLocationTimeout();
            }
        }
    };

    public SystemLocationManager(Context context) {
        super(context);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        // Clears a run that is still pending, so repeated start calls never leave two timeouts or
        // duplicate registrations.
        stop();
        mHandler.postDelayed(mTimeoutTask, LOCATION_TIMEOUT);
        Location last = null;
        // Among the enabled providers' last-known fixes, the one with the later time wins. For
        // example, a GPS fix at time 1000 and a network fix at 2000 give the network fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                // A minimum time and distance of zero ask for every update. Callbacks arrive on
                // the main looper, the same thread as mHandler.
                mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        }
        // With no provider enabled nothing is registered, so only the timeout fires, after 30
        // seconds.
        if (last != null) {
            // This is delivered before start returns. Because onLocationChanged calls stop, the
            // updates just registered and the timeout are cancelled at once.
            onLocationChanged(last);
        }
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mTimeoutTask);
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void getAddressInfo(final LocationInfo info, final AddressInfoCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // without a decoded address the coordinates stand for it
                String text = info.getLatitude() + "," + info.getLongitude();
                try {
                    List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(info.getLatitude(), info.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(i == 0 ? "" : " ").append(address.getAddressLine(i));
                        }
                        text = sb.toString();
                    }
                } catch (IOException e) {
                    // When the geocoder fails with an IOException, the coordinate text is kept.
                    e.printStackTrace();
                }
                final String result = text;
                // The callback runs on the main looper, as AbsLocationManager promises.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // one position per start()
        stop();
        if (mLocationListener != null) {
            mLocationListener.onLocation(new LocationInfo(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
