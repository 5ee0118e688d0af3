package com.baidu.location;

// Stand-in for the Baidu location SDK's fix (speed in km/h; address only when asked for, and only
// the text and the city).
public class BDLocation {
	double latitude, longitude;
	float radius, speed;
	String addrStr, city;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/**
	 * Always null here, unlike the SDK.
	 */
	public String getCountry() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}
}
