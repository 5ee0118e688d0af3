package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import com.welvivel.fishfinder.standin.MapSurface;

// Stand-in for the Baidu map SDK's projection: the surface's Web-Mercator view.
public class Projection {
	private final MapSurface surface;

	Projection(MapSurface surface) {
		this.surface = surface;
	}

	public Point toScreenLocation(LatLng point) {
		return surface.toScreen(point.latitude, point.longitude);
	}
}
