package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

import com.welvivel.fishfinder.standin.MapSurface;

// Stand-in for the Google Maps SDK's projection: the surface's Web-Mercator view.
public class Projection {
	private final MapSurface surface;

	Projection(MapSurface surface) {
		this.surface = surface;
	}

	public Point toScreenLocation(LatLng point) {
		return surface.toScreen(point.latitude, point.longitude);
	}
}
