/*
 * Shows a map fragment in one of two modes chosen by the launching intent. With no extras it is a
 * picker: the toolbar offers a menu, and any menu item asks the fragment for its location. The
 * fragment's callback then returns that LocationInfo to the caller as an OK result under the key
 * locationInfo and closes the screen. With extras it only shows the given coordinates and user,
 * with no menu. A null mLocationInfo is the picker-mode flag read by initToolbar, initView and
 * onCreateOptionsMenu.
 */
package com.calmetix.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calmetix.market.R;
import com.calmetix.market.common.map.MapFragmentFactory;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.ui.fragment.BaseMapFragment;

public class SelectLocationActivity extends BaseActivity {
    private BaseMapFragment mapFragment;
    private LocationInfo mLocationInfo;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_location);
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null) {
            // Bundle.getDouble yields 0.0 for a missing key, so extras without latitude or
            // longitude still switch to view mode, at 0.0, 0.0.
            mLocationInfo = new LocationInfo(getIntent().getExtras().getDouble("latitude"), getIntent().getExtras().getDouble("longitude"));
            mUser = getIntent().getExtras().getParcelable("user");
        }
    }

    @Override
    public void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // mLocationInfo is read here, so the title and the menu listener are right only if
        // initData has already run.
        if (mLocationInfo == null) {
            mToolbar.setTitle(R.string.select_location);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Every menu item does the same thing; the answer comes back later through
                    // mapListener, not as a return value.
                    mapFragment.getLocationInfo();
                    return true;
                }
            });
        } else {
            mToolbar.setTitle(R.string.look_location_info);
        }
    }

    @Override
    public void initView() {
        if (mLocationInfo == null) {
            mapFragment = MapFragmentFactory.getMapFragment(mContext, mapListener);
        } else {
            mapFragment = MapFragmentFactory.getMapFragment(mContext, mUser, mLocationInfo, mapListener);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.select_location_fl_container, mapFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (mLocationInfo == null) {
            getMenuInflater().inflate(R.menu.menu_photos, menu);
        }
        return true;
    }

    private BaseMapFragment.MapListener mapListener = new BaseMapFragment.MapListener() {
        @Override
        public void callback(String... params) {

        }

        @Override
        public void callback(LocationInfo param) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("locationInfo", param);
            intent.putExtras(bundle);

            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    };
}
