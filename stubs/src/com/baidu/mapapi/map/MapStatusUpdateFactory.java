// Stand-in for the Baidu map SDK: makes map state changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(center);
	}
}
