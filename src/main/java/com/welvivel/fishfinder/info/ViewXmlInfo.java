/*
 * Layout state for the draggable small view: drag flag, rectangle, minimum and current size.
 */
package com.welvivel.fishfinder.info;

import android.graphics.Rect;

public class ViewXmlInfo {
	public boolean bDrag;
	public Rect mSmallRect;	//小地图大小，主要存放小地图在主界面的位置信息
    public int nMinWidth; //小地图大小
    public int nMinHeight;
    public int nCurrentWidth; 
    public int nCurrentHeight;
}
