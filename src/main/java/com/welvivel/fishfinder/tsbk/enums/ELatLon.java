/*
 * Hemisphere letters for latitude and longitude, each tied to an int code.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum ELatLon {

	N(1),
	S(2),
	E(16),
	W(32);

	private ELatLon(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
