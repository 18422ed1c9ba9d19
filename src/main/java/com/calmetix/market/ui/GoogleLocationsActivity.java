/*
 * Shows shops near the device on a Google map. initData starts a location fix, first asking the
 * user to turn on GPS if it is off. The first fix stops the location manager and sends its
 * latitude and longitude to the nearby shop endpoint. The response is kept in mUserList, then a
 * map fragment is added and onMapReady places a marker for each shop with a usable location and
 * fits the camera around them. Each marker's snippet ends with its list index: the info window
 * strips it for display, and the click handler parses it to open that shop's product page.
 */
package com.calmetix.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmetix.market.R;
import com.calmetix.market.common.map.LocationUtils;
import com.calmetix.market.common.map.location.AbsLocationManager;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.common.map.location.LocationManagerFactory;
import com.calmetix.market.common.map.location.MLocationListener;
import com.calmetix.market.common.volley.request.ResponseListener;
import com.calmetix.market.entitiy.NearUser;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.net.NetApi;
import com.calmetix.market.ui.fragment.CustomDialogFragment;
import com.calmetix.market.ui.fragment.LoadingDialogFragment;
import com.calmetix.market.utils.BitmapUtil;
import com.calmetix.market.utils.LogUtils;
import com.calmetix.market.utils.ParseEmojiMsgUtil;

import java.lang.reflect.Type;
import java.util.List;

public class GoogleLocationsActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener {

    private GoogleMap mMap;
    private CustomDialogFragment mCustomDialogFragment;
    /**
     * Filled only by the nearby shop response. The indexes stored in marker snippets are positions
     * in this list.
     */
    private List<NearUser> mUserList;
    /**
     * Created once, so every location attempt shows and dismisses the same dialog instance. It
     * stays up until the map is set up or a step fails.
     */
    private LoadingDialogFragment mLoadingDialogFragment = new LoadingDialogFragment();
    private AbsLocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_google_locations);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Handles the return from the GPS settings screen: if the prompt is still showing and GPS
        // is now on, the prompt is closed and the fix is retried.
        if (mCustomDialogFragment != null && mCustomDialogFragment.getDialog() != null && mCustomDialogFragment.getDialog().isShowing() &&
                LocationUtils.isGpsOpen(mContext)) {
            mCustomDialogFragment.dismiss();
            location();
        }
    }

    @Override
    public void initData() {
        location();
    }

    /**
     * Starts a fix. Called from initData and again from onStart after GPS has been turned on.
     */
    private void location() {
        if (LocationUtils.isGpsOpen(mContext)) {
            mLoadingDialogFragment.show(getSupportFragmentManager(), "loading_dialog");
            // Kept in a field so onDestroy can stop it if the screen closes before a fix or a
            // timeout arrives.
            locationManager = LocationManagerFactory.create(mContext, "google");
            locationManager.setLocationListener(new MLocationListener() {
                @Override
                public void onLocation(LocationInfo location) {
                    // The first fix is enough, so updates are stopped before the shop request is
                    // sent.
                    locationManager.stop();
                    netData(location);
                }

                @Override
                public void onLocationTimeout() {
                    mLoadingDialogFragment.dismiss();
                    locationManager.stop();
                    sendHandlerRequestErrorMessage("location time out!");
                }
            });
            locationManager.start();
        } else {
            // The prompt is built once and reused. Its confirm button (id 0) opens the GPS
            // settings, and any other id just closes it.
            if (mCustomDialogFragment == null) {
                mCustomDialogFragment = new CustomDialogFragment(mContext, R.string.prompt, R.string.dialog_content_no_start, new CustomDialogFragment.OnDialogSelectId() {
                    @Override
                    public void onClick(int id) {
                        if (id == 0) {
                            LocationUtils.openGpsSetting(mContext);
                        } else {
                            mCustomDialogFragment.dismiss();
                        }
                    }
                });
                mCustomDialogFragment.setConfirmText(R.string.start_gps);
            }
            // These state checks keep the same fragment from being shown again while it is already
            // attached, visible or being removed.
            if (!mCustomDialogFragment.isAdded() && !mCustomDialogFragment.isVisible() && !mCustomDialogFragment.isRemoving()) {
                mCustomDialogFragment.show(getSupportFragmentManager(), "custom_dialog");
            }
        }
    }

    private void netData(LocationInfo location) {
        //请求服务器url
        String urlParams = NetApi.bindleUrl("latitude", "" + location.getLatitude(),
                "longitude", "" + location.getLongitude());
        String url = NetApi.URL_NEAR_SHOP + urlParams;
        //服务器返回数据的结构
        Type mType = new TypeToken<List<NearUser>>() {
        }.getType();
        NetApi.getGsonRequest(url, mType, new ResponseListener<List<NearUser>>() {
            @Override
            public void onResponse(List<NearUser> response) {
                // Stored even when empty or null. onMapReady checks for that case and then only
                // dismisses the loading dialog.
                mUserList = response;
                initMap();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialogFragment.dismiss();
                sendHandlerRequestErrorMessage(error.getMessage());
            }
        });
    }

    private void initMap() {
        // Added under the tag "map", which onMapReady uses to find the fragment's view.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.google_location_container,
                mapFragment, "map").commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setTitle(R.string.nearby_shop);
        mToolbar.setNavigationIcon(R.drawable.back_icon);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button on the toolbar
                GoogleLocationsActivity.this.finish();
            }
        });
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker for each nearby shop and moves the camera so that all of them are visible.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnInfoWindowClickListener(this);
        //如果商圈没有店铺就不用初始化地图
        if (mUserList == null || mUserList.size() == 0) {
            mLoadingDialogFragment.dismiss();
            return;
        }
        //是否显示缩放控件
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // 向地图中添加markers
        addMarkersToMap();

        // CameraUpdateFactory.newLatLngBounds needs the map view to have a size, so the camera
        // move waits for a global layout pass.
        final View mapView = getSupportFragmentManager().findFragmentByTag("map").getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Get bounds from all shops
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < mUserList.size(); i++) {
                        // Uses the same filter as addMarkersToMap: shops with no location, or with
                        // both coordinates exactly 0, are left out. This way the bounds cover only
                        // shops that get a marker.
                        if (mUserList.get(i).shopLocation == null ||
                                (mUserList.get(i).shopLocation.latitude == 0 && mUserList.get(i).shopLocation.longitude == 0)) {
                            continue;
                        }
                        builder.include(new LatLng(mUserList.get(i).shopLocation.latitude,
                                mUserList.get(i).shopLocation.longitude));
                    }
                    LatLngBounds bounds = builder.build();
                    // The listener removes itself after the first layout so the camera moves once.
                    // Below API 16 the older removal method is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));//移动镜头以显示所有店铺，边距200像素
                }
            });
        }

        // Dismissed right away, although markers and the camera move may still arrive later, once
        // images load and layout completes.
        mLoadingDialogFragment.dismiss();
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        String message = marker.getSnippet();
        // Parses the text after the last comma, so commas inside the signature do not matter.
        // Example: snippet "Fresh fruit, daily,3" gives position 3, which opens the fourth shop in
        // mUserList.
        Integer position = Integer.valueOf(message.substring(message.lastIndexOf(",") + 1));
        User user = mUserList.get(position);
        Intent intent = new Intent(mContext, UserProductsActivity.class);
        Bundle bundle = new Bundle();
        // The NearUser is passed as a User parcelable under the "user" key, the same key
        // FansManagerActivity uses when opening UserProductsActivity.
        bundle.putParcelable("user", user);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Markers are not added here. Each shop's avatar is requested, and its listener adds the
     * marker when loading ends, so markers appear in the order loads finish rather than list
     * order.
     */
    private void addMarkersToMap() {
        for (int i = 0; i < mUserList.size(); i++) {
            NearUser user = mUserList.get(i);
            if (user.shopLocation == null ||
                    (user.shopLocation.latitude == 0 && user.shopLocation.longitude == 0)) {
                continue;
            }
            ImageLoader.getInstance().loadImage(user.headpic, new MImageLoadingListener(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A location manager exists only if GPS was on when location() ran.
        if (locationManager != null) locationManager.stop();
    }

    /**
     * Carries the shop's list index through the asynchronous image load, because the callbacks
     * receive only the image URI and view.
     */
    private class MImageLoadingListener implements ImageLoadingListener {
        private int mIndex;

        public MImageLoadingListener(int index) {
            this.mIndex = index;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            LogUtils.i(TAG, "onLoadingStarted s:" + s);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            LogUtils.i(TAG, "onLoadingFailed s:" + s);
            NearUser user = mUserList.get(mIndex);
            // Failure, cancellation and completion all add the same marker, differing only in the
            // icon: the default head picture is used when no bitmap was loaded. The snippet is the
            // signature, a comma, then the index, and both the info window and the click handler
            // rely on that format.
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(user.shopLocation.latitude, user.shopLocation.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.mapMarker(mContext.getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.head_default))))
                    .title(user.nickname)
                    .snippet(user.signature + "," + mIndex)
                    .draggable(false));
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            LogUtils.i(TAG, "onLoadingComplete s:" + s);
            // A completed load with no bitmap still gets a marker, using the default head picture.
            if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
            NearUser user = mUserList.get(mIndex);
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(user.shopLocation.latitude, user.shopLocation.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.mapMarker(mContext.getResources(), bitmap)))
                    .title(user.nickname)
                    .snippet(user.signature + "," + mIndex)
                    .draggable(false));
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            LogUtils.i(TAG, "onLoadingCancelled s:" + s);
            NearUser user = mUserList.get(mIndex);
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(user.shopLocation.latitude, user.shopLocation.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.mapMarker(mContext.getResources(),
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.head_default))))
                    .title(user.nickname)
                    .snippet(user.signature + "," + mIndex)
                    .draggable(false));
        }
    }

    /**
     * getInfoWindow returns a view, so it replaces the whole info window; getInfoContents is
     * consulted only when getInfoWindow returns null.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View contentView;

        @Override
        public View getInfoWindow(Marker marker) {
            // A new view is inflated for every window shown, and the field keeps only the latest
            // one.
            contentView = getLayoutInflater().inflate(R.layout.custom_info_content,
                    null);

            TextView tvTitle = (TextView) contentView
                    .findViewById(R.id.title);
            tvTitle.setText(marker.getTitle());

            TextView tvSnippet = (TextView) contentView
                    .findViewById(R.id.snippet);
            // Drops the trailing comma and index added by the marker listener, then renders emoji
            // in what remains. Example: "Fresh fruit, daily,3" is shown as "Fresh fruit, daily".
            SpannableString s = ParseEmojiMsgUtil.getExpressionString(mContext, marker.getSnippet().substring(0, marker.getSnippet().lastIndexOf(",")));
            tvSnippet.setText(s);

            return contentView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
