/*
 * One entry in a network or Bluetooth list: name, MAC, SSID, capabilities, level, type codes, raw
 * bytes and the iBridge device handle. Connection state starts at -1.
 */
package com.welvivel.fishfinder.info;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;

public class NetItemInfo {
	public int nIndex;
	public String sName = "";
	public String sMac = "";
	public String sCapabilities;
	public String sConnHint;
	public int nLevel;
	public int nType = 0;
	public String SSID="";
	public int nDisable;
	public int nShowPwdInput;
	public int nConnState=-1;
	public byte[] raw;
	public int nBtType;
	public BluetoothIBridgeDevice mBTDev;
}
