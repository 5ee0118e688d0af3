/*
 * Mutable record of one Bluetooth device: name, MAC, type codes, RSSI, state, raw bytes and
 * platform handle.
 */
package com.welvivel.fishfinder.info;

import android.bluetooth.BluetoothDevice;

public class BTInfo {
	public String sName;
	public String sMac;
	public int nDevType;
	public int nType;
	public int nRssi;
	public int nState;
	public int nOnLine;
	public byte[] raw;
	public BluetoothDevice mBTDev;
}
