/*
 * States of an offline map download; values carry no codes, only their order.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum EMapDownLoad {
	undefined,
	downloaded,
	downloading,
	update,	//需要更新
	pause
}
