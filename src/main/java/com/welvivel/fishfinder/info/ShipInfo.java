/*
 * Mutable boat state: heading and speed, position, home and fishing marker points, attitude,
 * compass, distance, GPS satellites, mode, LED state and UI refresh flags.
 */
package com.welvivel.fishfinder.info;

public class ShipInfo {
	public int nDirection  = 0x10;
	public int nAngle = 0;
	public int nSpeed = 0;
	public int nAppShipDir = 1;
	public double nLat;
	public double nLon;
	public PLatLon mShipHomeLatLon;
	public PLatLon mShipHomeLatLonBk;
	public PLatLon mFishingMarker;
	public int eLatLon;
	public int nSetShipHome;
	public double nRoll;
    public double nPitch;
    public double nCompass;
    public double nDis;
    public int nStatus;
    public int nMode;
    public int nSatellitesVisible;
    public int nGpsComInitState;
    public int nReserved;
    public int nLedState;
    /**
     * Both are int flags starting at 0, not booleans.
     */
    public int isLowVoltageHint = 0;
    public int isOperShipByNOGps = 0;
    public boolean bUpdateView;
    public boolean bShipTrackClear= false;
}
