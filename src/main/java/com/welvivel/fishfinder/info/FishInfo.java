/*
 * Fish icons for one channel: position, type and depth arrays, icon count, drawn flag.
 */
package com.welvivel.fishfinder.info;

public class FishInfo {
	public short channel;
	public short[] x;
	public short[] y;
	public short[] type;
	public short[] fish_depth;
	public short fish_icon_cnt;
	public boolean bDraw=false;
}
