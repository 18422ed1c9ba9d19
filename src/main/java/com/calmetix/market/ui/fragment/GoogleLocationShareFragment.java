/*
 * Hosts a Google map inside a child SupportMapFragment and shows one location on it, either one
 * passed to the constructor or one found through the inherited startLocation. Map readiness and
 * the location can arrive in either order, and whichever comes second moves the camera to zoom 16
 * and calls decodeLocation. onMapReady uses a location that is already present, and
 * locationSuccess returns early while the map is absent. When isOperate is set, tapping the map
 * picks a new location. Tapping a marker's info window opens the user's product page if a user was
 * given.
 */
package com.calmetix.market.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calmetix.market.R;
import com.calmetix.market.common.map.LocationUtils;
import com.calmetix.market.common.map.location.AbsLocationManager;
import com.calmetix.market.common.map.location.LocationInfo;
import com.calmetix.market.entitiy.User;
import com.calmetix.market.ui.UserProductsActivity;

@SuppressLint("ValidFragment")
public class GoogleLocationShareFragment extends BaseMapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.SnapshotReadyCallback, GoogleMap.OnInfoWindowClickListener {

	private GoogleMap mMap;
	private AbsLocationManager mLocationManager;


	public GoogleLocationShareFragment(User user, MapListener mapListener) {
		super(user, mapListener);
	}

	/**
	 * A location given here skips locating: onStart then does not start it, and onMapReady shows
	 * it directly.
	 */
	public GoogleLocationShareFragment(User user, LocationInfo locationInfo, MapListener mapListener) {
		super(user, mapListener);
		this.mLocationInfo = locationInfo;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_location_share, container, false);
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		// The map fragment is placed in the layout container, and onMapReady is called on this
		// fragment once the map can be used.
		getChildFragmentManager().beginTransaction()
				.add(R.id.frag_location_share_container, mapFragment).commit();
		mapFragment.getMapAsync(this);
		return view;
	}

	@Override
	public void onStart() {
		//如果当前停在提示GPS的界面，点返回或Home键，再回来后，重新定位
		if (mCustomDialogFragment != null && mCustomDialogFragment.getDialog() != null && mCustomDialogFragment.getDialog().isShowing()){
			if (LocationUtils.isGpsOpen(mContext)){
				mCustomDialogFragment.dismiss();
				startLocation();
			}
		}
		//如果是第一次定位，在前面没有调过startLocation　这里要调一次
		if (isFristLocation && mLocationInfo == null){
			startLocation();
		}
		super.onStart();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.mMap = map;
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.setOnMapClickListener(this);
		mMap.setOnInfoWindowClickListener(this);

		//显示在地图上
		if (mLocationInfo == null) {
			startLocation();
		}else {
			LatLng latLng = new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude());
			mMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(latLng, 16));
			decodeLocation();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap replaces mLocationInfo with the tapped point, so the marker and address then
		// follow it.
		if (isOperate) {
			mLocationInfo = new LocationInfo(latLng.latitude, latLng.longitude);
			decodeLocation();
		}
	}

	@Override
	public void onSnapshotReady(Bitmap bitmap) {
	}

	@Override
	void locationSuccess() {
		//显示在地图上
		isFristLocation = false;
		if (mMap == null) { // the map is not ready yet: onMapReady shows mLocationInfo
			return;
		}
		LatLng latLng = new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude());
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		decodeLocation();
	}

	/**
	 * 截屏
	 */
	@Override
	public void snapshot() {
		if (mMap != null) {
			// The bitmap is delivered to onSnapshotReady; nothing happens before the map is ready.
			mMap.snapshot(this);
		}
	}

	/**
	 * 根据文本描述地址在地图上标记
	 */
	@Override
	void showMarker(String mAddressDetail) {
		// Clearing first keeps at most one marker on the map. The marker carries a title (the
		// user's nickname or a generic label) and the address as its snippet only when isOperate
		// is set.
		mMap.clear();
		MarkerOptions markerOptions = new MarkerOptions();
		//如果能操作，标注标题和详细地址；否则只标注位置
		if (isOperate) {
			//有用户时标题显示其昵称，否则显示位置信息
			markerOptions
					.position(new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude()))
					.title(mUser != null?mUser.nickname:mContext.getResources().getString(R.string.location_info))
					.snippet(mAddressDetail)
					.draggable(true);
		} else {
			markerOptions
					.position(new LatLng(mLocationInfo.getLatitude(), mLocationInfo.getLongitude()))
					.draggable(true);
		}
		Marker marker = mMap.addMarker(markerOptions);
		marker.showInfoWindow();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		//点入看他主页
		if (mUser != null) {
			Intent intent = new Intent(mContext, UserProductsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("user", mUser);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


}
