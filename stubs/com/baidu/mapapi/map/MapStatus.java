package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's map status. NaN (or a null target) means "not set".
public final class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final float rotate;

	MapStatus(LatLng target, float zoom, float rotate) {
		this.target = target;
		this.zoom = zoom;
		this.rotate = rotate;
	}

	/**
	 * Rotation only, unlike the SDK.
	 */
	public static final class Builder {
		private float rotate = Float.NaN;

		public Builder rotate(float rotate) {
			this.rotate = rotate;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(null, Float.NaN, rotate);
		}
	}
}
