/*
 * Map providers, Baidu or Google, each tied to an int code via getValue.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EMapType {
	baidu(0),
	google(1);
	private EMapType(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
