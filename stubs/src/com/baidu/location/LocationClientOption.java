// Stand-in for the Baidu location SDK: the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	int mScanSpan;

	public void setOpenGps(boolean open) {
		mOpenGps = open;
	}

	// Fixes are handed on in the Android provider's own coordinates; no datum is converted.
	public void setCoorType(String coorType) {
	}

	/** 定位间隔（毫秒） */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
