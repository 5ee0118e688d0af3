/*
 * Record for one offline map download: name, city, ID, progress against size, state, click flag.
 */
package com.welvivel.fishfinder.info;

import com.welvivel.fishfinder.tsbk.enums.EMapDownLoad;

public class MapDownInfo {
	public String sName;
	public String sCityName = "";
	public int nDownLoadId;
	public long nProgress;
	public long nSize;
	public EMapDownLoad eDownLoadState;
	public boolean bClick;
}
