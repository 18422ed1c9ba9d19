/*
 * Abstract map fragment base that finds the device's position once and hands the result to
 * subclasses and callers. onAttach stores the context, and onCreate builds a location manager for
 * the mode returned by CommonUtils.locationMode. startLocation then either runs a fix or, when GPS
 * is off, shows a dialog that offers the GPS settings. A fix stores mLocationInfo and calls the
 * subclass's locationSuccess. decodeLocation resolves an address, notifies mLocationCallback and
 * calls showMarker. returnData and getLocationInfo pass the stored location to mMapListener, so
 * they need a prior fix or a location given at construction.
 */
package com.calmetix.market.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.calmetix.market.R;
import com.calmetix.market.common.map.LocationUtils;
import com.calmetix.market.common.map.location.AbsLocationManager;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.map.location.LocationManagerFactory;
import com.calmetix.market.common.map.location.MLocationListener;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.utils.CommonUtils;
import com.calmetix.market.utils.ToastUtil;

public abstract class BaseMapFragment extends Fragment {
    /**
     * Message code that the handler turns into the location-timeout toast.
     */
    private static final int HANDLER_LOCATION_TIME_OUT = 10001;

    private AbsLocationManager mLocationManager;
    protected Context          mContext;
    protected LocationInfo     mLocationInfo;
    protected LocationCallback mLocationCallback;
    protected MapListener      mMapListener;
    protected User             mUser;
    protected boolean          isOperate        = true;

    protected boolean                    isFristLocation = true;
    /**
     * Built the first time startLocation finds GPS off, then reused on later calls.
     */
    protected CustomDialogFragment       mCustomDialogFragment;

    public interface MapListener {
        void callback(LocationInfo info);

        void callback(String... values);
    }

    public interface LocationCallback {
        void locationSuccess(LocationInfo info);
    }

    public void setLocationCallback(LocationCallback callback) {
        this.mLocationCallback = callback;
    }

    /**
     * A Handler built with no looper argument binds to the thread that constructs the fragment, so
     * the timeout toast runs there rather than on whatever thread reports the timeout.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOCATION_TIME_OUT:
                    ToastUtil.showToast(mContext, R.string.toast_loaction_time_out);
                    break;
            }

        }
    };

    /**
     * Values arrive through the constructor rather than fragment arguments; mLocationInfo stays
     * null until a fix arrives or the other constructor supplies one.
     */
    public BaseMapFragment(User user, MapListener mapListener) {
        mUser = user;
        mMapListener = mapListener;
    }

    /**
     * A preset location lets returnData and getLocationInfo work before any fix has been made.
     */
    public BaseMapFragment(User user, LocationInfo info, MapListener mapListener) {
        this(user, mapListener);
        mLocationInfo = info;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext is already set here; startLocation and
        // decodeLocation use the manager built here and must not be called earlier.
        String locationMode = CommonUtils.locationMode(mContext);
        mLocationManager = LocationManagerFactory.create(mContext, locationMode);
    }

    public void isOperate(boolean canOperate) {
        isOperate = canOperate;
    }

    /**
     * location start
     */
    public void startLocation() {
        // 此处添加验证gps是否已经打开
        boolean open = LocationUtils.isGpsOpen(mContext);
        if (open) {
            mLocationManager.setLocationListener(new MLocationListener() {
                @Override
                public void onLocationTimeout() {
                    // Both outcomes stop the manager, so each startLocation call yields at most
                    // one fix or one timeout.
                    mLocationManager.stop();
                    mHandler.sendEmptyMessage(HANDLER_LOCATION_TIME_OUT);
                }

                @Override
                public void onLocation(LocationInfo info) {
                    mLocationManager.stop();
                    // The fix is stored before locationSuccess runs so that the subclass reads the
                    // new value.
                    mLocationInfo = info;
                    locationSuccess();
                }
            });
            mLocationManager.start();
        } else { //open gps
            if (null == mCustomDialogFragment) {
                mCustomDialogFragment = new CustomDialogFragment(mContext, R.string.prompt,
                        R.string.dialog_content_no_start, new CustomDialogFragment.OnDialogSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            // Index 0 comes from the confirm or single button and opens the
                            // settings while leaving the dialog up; any other index, such as 1
                            // from cancel, dismisses it.
                            case 0:
                                LocationUtils.openGpsSetting(mContext);
                                break;
                            default:
                                mCustomDialogFragment.dismiss();
                        }
                    }
                });
                mCustomDialogFragment.setConfirmText(R.string.start_gps);
            }
            // Showing a fragment that is already added fails, so a repeat call while the dialog is
            // up does nothing.
            if (!mCustomDialogFragment.isAdded() && !mCustomDialogFragment.isVisible() && !mCustomDialogFragment.isRemoving()) {
                mCustomDialogFragment.show(getFragmentManager(), "custom_dialog");
            }
        }
    }

    /**
     * location success
     */
    abstract void locationSuccess();

    /**
     * start decode  location
     */
    protected void decodeLocation() {
        // The address is filled in through the callback; it is stored first, so both
        // mLocationCallback and showMarker see the completed LocationInfo.
        mLocationManager.getAddressInfo(mLocationInfo, new AbsLocationManager.AddressInfoCallback() {
            @Override
            public void callback(String address) {
                mLocationInfo.setAddress(address);
                if (mLocationCallback != null) {
                    mLocationCallback.locationSuccess(mLocationInfo);
                }
                showMarker(address);
            }
        });
    }

    /**
     * show the location marker with the decoded address
     *
     * @param address decoded address of mLocationInfo
     */
    abstract void showMarker(String address);

    /**
     * pass the snapshot together with coordinates and address to the listener
     *
     * @param success snapshot value
     */
    protected void returnData(String success) {
        // The listener receives three strings: the snapshot value, "lat,lng" (latitude 31.2 and
        // longitude 121.5 give "31.2,121.5"), and the address. mLocationInfo must be non-null.
        if (mMapListener != null)
            mMapListener.callback(success, mLocationInfo.getLatitude() + "," + mLocationInfo.getLongitude(), mLocationInfo.getAddress());
    }

    /**
     * Returns nothing; it forwards the stored location, which may still be null, to the listener.
     */
    public void getLocationInfo() {
        if (mMapListener != null)
            mMapListener.callback(mLocationInfo);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreate built the manager. Stopping
        // here ends any fix still in progress.
        if (mLocationManager != null) {
            mLocationManager.stop();
        }
        super.onDestroy();
    }

    public  abstract void snapshot();
}
