package com.welvivel.fishfinder.tsbk.map;

import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.PLocation;

import java.util.ArrayList;

/**
 * 地图接口
 * Map backend that MapManager calls into; subclasses supply a particular map provider.
 */

public abstract class IMap {
	public abstract void initMap();
	/** 重置*/
	public abstract void onReset();
	/**
	 * 移动地图
	 * @param Lat
	 * @param Lon
	 */
	public abstract void onMoveMap(double Lat,double Lon,float zoom);
	/**
	 * 获取当前 中心坐标
	 * @return
	 */
	public abstract PLatLon getCurrentLoc();

	/**
	 * Gives back a PLocation rather than the PLatLon that getCurrentLoc returns.
	 */
	public abstract PLocation getCurrentLocEx();
	public abstract void setLocationListener(MapManager.ILocation pListener);
	/**
	 * Shares the given position over WeChat; WXShareDialog reaches this through MapManager.
	 */
	public abstract void onWxShare(PLatLon latLon);
	/**退出*/
	public abstract void onExit();
	
	/**
	 * 返回缩放级别米数
	 * @param level 缩放级别
	 * @return
	 */
	public abstract String getMapLevelText(int level);
	
	/**离线地图下载功能*/
	public abstract int getState(int type,int cityId);
	/**
	 * Offline map calls are keyed by city id.
	 */
	public abstract void setOfflineMapListener(MapManager.OfflineMapListener pListener);
	public abstract void onStartDownMap(int cityId);
	public abstract void onStopDownMap(int cityId);
	public abstract void onPauseDownMap(int cityId);
	public abstract void onRemoveDownMap(int cityId);
	public abstract ArrayList<MapDownInfo> getDownMapList();
	public abstract boolean isDownMap();
	public abstract String getDownloadName();
}
