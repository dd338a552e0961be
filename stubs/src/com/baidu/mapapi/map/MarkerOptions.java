// Stand-in for the Baidu map SDK: the options of a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A null position is stored here, while the Baidu SDK throws IllegalArgumentException.
 */
public final class MarkerOptions extends OverlayOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}
}
