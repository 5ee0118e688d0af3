/*
 * A map point with coordinates, angle, name, note, group and time.
 */
package com.welvivel.fishfinder.info;

public class PLatLon {
	public double nLat;
	public double nLon;
	public double nAngle;
	public int nNum;
	public String sName;
	public String sNote;
	public int nKeyId = -1;
	public int nGroupId;
	public String sDateTime;
	public int nShowBtn = 0;
	public int eloc;
	public PLatLon() {

	}

	/**
	 * Sets only the coordinates; nKeyId stays -1 and the rest keep their defaults.
	 */
	public PLatLon(double lat, double lon) {
		nLat = lat;
		nLon = lon;
	}
}
