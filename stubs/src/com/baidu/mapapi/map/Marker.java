// Stand-in for the Baidu map SDK: a marker on the map, made by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
	private final LatLng mPosition;
	final int mZIndex;

	Marker(LatLng position, int zIndex) {
		mPosition = position;
		mZIndex = zIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
