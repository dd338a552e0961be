// Stand-in for the Baidu map SDK: BaiduMap. It keeps the overlays and listeners of one MapView;
// each marker is a small clickable child of the view, the info window another child above them.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mView;
	// 按zIndex排序，与MapView中前面的子视图一一对应
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	LatLng mCenter = new LatLng(39.915, 116.404);// 默认中心：北京

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (!enabled) {
			mMyLocationData = null;
		}
	}

	/**
	 * The data is only kept; this stub draws nothing for it, whereas the Baidu map shows the
	 * position on its location layer.
	 */
	public void setMyLocationData(MyLocationData data) {
		if (mMyLocationEnabled) {
			mMyLocationData = data;
		}
	}

	/**
	 * The centre jumps at the next layout with no animation, unlike the Baidu map, which moves
	 * there gradually.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.mCenter;
		mView.requestLayout();
	}

	/** Only markers exist in this stand-in. */
	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions mo = (MarkerOptions) options;
		final Marker marker = new Marker(mo.mPosition, mo.mZIndex);
		ImageView icon = new ImageView(mView.getContext());
		if (mo.mIcon != null && mo.mIcon.mResId != 0) {
			icon.setImageResource(mo.mIcon.mResId);
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		int i = 0;
		while (i < mMarkers.size() && mMarkers.get(i).mZIndex <= marker.mZIndex) {
			i++;
		}
		mMarkers.add(i, marker);
		mView.addView(icon, i, new MapView.Pin(marker.getPosition(), 0));
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mInfoWindow = null;
		mView.removeAllViews();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		mInfoWindow = window;
		mView.addView(window.mView, new MapView.Pin(window.mPosition, window.mYOffset));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	void onClick(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}
}
