package com.google.android.libraries.maps;

import android.content.Context;

// Stand-in for the Google Maps SDK v3's initializer: nothing to set up, so it reports success (0).
public final class MapsInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
