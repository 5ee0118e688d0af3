/*
 * Speed levels; codes step by 16, e.g. three is 48, leaving the low four bits zero.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EShipSpeed {
	stop(0),
	first(16),
	two(32),
	three(48),
	four(64);
	private EShipSpeed(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
