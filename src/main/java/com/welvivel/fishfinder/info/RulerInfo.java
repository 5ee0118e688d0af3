package com.welvivel.fishfinder.info;

public class RulerInfo {
	public int ruler_x;	//距离  
	public int ruler_type; //单位 0-feet， 1-meter
	public int upper;	//距离上限
	public int lower;	//距离下限
	/**
	 * Decimal places are 0 or 1.
	 */
	public int decimal_count;	//距离小数点位数（0-1）
	public boolean bChange = true;	//标志位，数据是否有改变
}
