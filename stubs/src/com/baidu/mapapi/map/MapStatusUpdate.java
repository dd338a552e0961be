// Stand-in for the Baidu map SDK: a change of the map's state (here its centre).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng mCenter;

	MapStatusUpdate(LatLng center) {
		mCenter = center;
	}
}
