/*
 * Device types with int codes, plus a lookup from a code back to its type.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EDevType {
	unknown(0),
	TPOD(1),
	TBOX(2),
	BT(7),
	SHIP(8);
	private EDevType(int n){
		value = n;
	}
	int value;
	public int getValue(){
		return value;
	}
	/**
	 * Returns unknown for any code not listed, e.g. 3 gives unknown while 7 gives BT.
	 */
	public static EDevType getType(int nType){
		EDevType t = unknown;
		switch (nType) {
		case 1:
			t = TPOD;
			break;
		case 2:
			t = TBOX;
			break;
		case 7:
			t = EDevType.BT;
			break;
		case 8:
			t= SHIP;
			break;
		default:
			break;
		}
		return t;
	}
}
