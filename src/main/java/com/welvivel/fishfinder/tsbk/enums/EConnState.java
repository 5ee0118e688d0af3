/*
 * Connection states, each tied to an int code read through getValue.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EConnState {
	disconnect(0),
	connect(1),
	connecting(2),
	error(3),
	ship_conn_ok(4);
	private EConnState(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
