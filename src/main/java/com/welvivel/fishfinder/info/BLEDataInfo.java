/*
 * One BLE data chunk: a fixed 100-byte buffer and its used length.
 */
package com.welvivel.fishfinder.info;

public class BLEDataInfo {
	public byte[] dt = new byte[100];
	public int len = 0;
}
