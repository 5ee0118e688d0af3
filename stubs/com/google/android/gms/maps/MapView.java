package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.welvivel.fishfinder.standin.MapSurface;

// Stand-in for the Google Maps SDK's map view (which draws only through the Play services app):
// the plain map surface, whose map is handed out on the main looper.
public class MapView extends FrameLayout {
	private final GoogleMap map;

	public MapView(Context context) {
		super(context);
		MapSurface surface = new MapSurface(context);
		addView(surface);
		map = new GoogleMap(surface);
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}

	/**
	 * These do nothing here; the SDK's view needs these lifecycle calls.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
