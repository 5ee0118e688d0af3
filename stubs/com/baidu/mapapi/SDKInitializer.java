package com.baidu.mapapi;

import android.content.Context;

// Stand-in for the Baidu map SDK's initializer: the stand-ins need no set-up.
public class SDKInitializer {
	/**
	 * Does nothing here, unlike the SDK.
	 */
	public static void initialize(Context context) {
	}

	public static void setCoordType(CoordType type) {
	}
}
