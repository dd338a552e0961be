// Stand-in for the Baidu location SDK: LocationClient. It hands on the fixes of Android's own
// LocationManager (the GPS provider when the option opens GPS, else the network provider): the
// last known fix, then updates every scan span, as BDLocations on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mFixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		String provider = mOption.mOpenGps ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		try {
			final Location last = mManager.getLastKnownLocation(provider);
			if (last != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onFix(last);
					}
				});
			}
			// A scan span under 1000 ms still asks Android for repeated fixes here, and 0 means as
			// often as they come, whereas the Baidu client takes such a span as a request for one
			// fix only.
			mManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mFixes,
					Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			Log.w("LocationClient", "no fixes from " + provider, e);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
		mManager.removeUpdates(mFixes);
	}

	private void onFix(Location location) {
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
