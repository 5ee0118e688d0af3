package com.baidu.mapapi.search.core;

// Stand-in for the Baidu search SDK's POI.
public class PoiInfo {
	public String uid;
	public String address;
}
