package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

// Stand-in for the Baidu map SDK's converter: GPS (WGS-84) to GCJ-02 (inside China) to BD-09,
// with the public formulas.
public class CoordinateConverter {
	public enum CoordType {
		GPS
	}

	private static final double A = 6378245.0, EE = 0.00669342162296594323, XPI = Math.PI * 3000.0 / 180.0;
	private LatLng src;

	/**
	 * Ignores the type here and always converts from GPS; the SDK's converter uses it to choose
	 * the source system.
	 */
	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		src = point;
		return this;
	}

	public LatLng convert() {
		double lat = src.latitude, lon = src.longitude;
		if (lon > 72.004 && lon < 137.8347 && lat > 0.8293 && lat < 55.8271) {
			double x = lon - 105.0, y = lat - 35.0, pi = Math.PI;
			double common = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
			double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
					+ (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
					+ (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
			double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
					+ (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
					+ (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
			double rad = Math.toRadians(lat), magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sqrtMagic = Math.sqrt(magic);
			lat += dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * pi);
			lon += dLon * 180.0 / (A / sqrtMagic * Math.cos(rad) * pi);
		}
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * XPI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * XPI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
