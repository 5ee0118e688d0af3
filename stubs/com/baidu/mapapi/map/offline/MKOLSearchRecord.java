package com.baidu.mapapi.map.offline;

// Stand-in for the Baidu offline-map server's city record.
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public long dataSize;
}
