/*
 * Boat motion commands; codes step by 16 from 0 to 176, so each fits in the upper four bits of a
 * byte with the lower four zero.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EShipAction {
	M_STOP(0),
	M_FORWARD(16),
	M_BACKWARD(32),
	M_LEFT(48),
	M_RIGHT(64),
	M_LEFT_FORWARD(80),
	M_RIGHT_FORWARD(96),
	M_LEFT_BACKWARD(112),
	M_RIGHT_BACKWARD(128),
	M_FIXED_POINT(144),
	M_AUTO_HOME(160),//返航
	M_LP_AUTO_HOME(176);//回环绕点
	private EShipAction(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
}
