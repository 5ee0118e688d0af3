/*
 * Bean for one location fix: coordinates, accuracy, speed, address parts and a map zoom level.
 * Each field sits behind a plain getter and setter that does no checks.
 */
package com.welvivel.fishfinder.info;

public class PLocation {
	private double nLatitude;
	private double nLongitude;
	private float nAccuracy;
	private float nSpeed;
	private String sAddr;
	private String sCountry;
	private String sProvince;
	private String sCity;
	private String sDistrict;
	private String sStreet;
	/**
	 * Defaults to 18, while ConfigInfo.nMapLevel starts at 16.
	 */
	private float nZoomLevel=18;

	/**
	 * Unset numeric fields read 0 and unset strings read null.
	 */
	public double getLatitude() {
		return nLatitude;
	}

	/**
	 * Any double is stored; latitude range is not checked.
	 */
	public void setLatitude(double nLatitude) {
		this.nLatitude = nLatitude;
	}

	public double getLongitude() {
		return nLongitude;
	}

	public void setLongitude(double nLongitude) {
		this.nLongitude = nLongitude;
	}

	public float getAccuracy() {
		return nAccuracy;
	}

	public void setAccuracy(float nAccuracy) {
		this.nAccuracy = nAccuracy;
	}

	public float getSpeed() {
		return nSpeed;
	}

	public void setSpeed(float nSpeed) {
		this.nSpeed = nSpeed;
	}

	public String getAddr() {
		return sAddr;
	}

	/**
	 * The full address is stored as given; it is not split into country, city and street.
	 */
	public void setAddr(String sAddr) {
		this.sAddr = sAddr;
	}

	public String getCountry() {
		return sCountry;
	}

	public void setCountry(String sCountry) {
		this.sCountry = sCountry;
	}

	public String getProvince() {
		return sProvince;
	}

	public void setProvince(String sProvince) {
		this.sProvince = sProvince;
	}

	public String getCity() {
		return sCity;
	}

	public void setCity(String sCity) {
		this.sCity = sCity;
	}

	public String getDistrict() {
		return sDistrict;
	}

	public void setDistrict(String sDistrict) {
		this.sDistrict = sDistrict;
	}

	public String getStreet() {
		return sStreet;
	}

	public void setStreet(String sStreet) {
		this.sStreet = sStreet;
	}

	public float getZoomLevel() {
		return nZoomLevel;
	}

	/**
	 * Any float is stored; zoom range is not checked.
	 */
	public void setZoomLevel(float nZoomLevel) {
		this.nZoomLevel = nZoomLevel;
	}

	

}
