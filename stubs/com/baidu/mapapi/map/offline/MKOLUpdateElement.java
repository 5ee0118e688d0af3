package com.baidu.mapapi.map.offline;

// Stand-in for the Baidu offline-map entry of a started or downloaded city (size: bytes downloaded).
public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int size;
	public int ratio;
}
