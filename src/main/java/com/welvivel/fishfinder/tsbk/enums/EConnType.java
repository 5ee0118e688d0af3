/*
 * Connection kinds with int codes: demo, UDP or TCP over Wi-Fi, Bluetooth.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EConnType {
	demo(0),
	wifi_UDP(1),
	wifi_TCP(2),
	bt(3);
	private EConnType(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
