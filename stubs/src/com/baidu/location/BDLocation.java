// Stand-in for the Baidu location SDK: one fix, taken from an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;

	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mRadius = location.getAccuracy();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 精度半径（米） */
	public float getRadius() {
		return mRadius;
	}
}
