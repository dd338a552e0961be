// Stand-in for the Baidu map SDK: a marker icon (a drawable resource). Once recycled it gives no
// image to markers made from it.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	public void recycle() {
		mResId = 0;
	}
}
