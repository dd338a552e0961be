// Stand-in for the Baidu map SDK: SDKInitializer. It keeps the application context; a MapView
// made before initialize() fails as it does with the real SDK.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** Called by MapView's constructors. */
	public static void checkInitialized() {
		if (sContext == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) must be called first");
		}
	}
}
