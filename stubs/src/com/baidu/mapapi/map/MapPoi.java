// Stand-in for the Baidu map SDK: a point of interest on the map. The map is not drawn, so none is
// ever clicked; the type exists for OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
