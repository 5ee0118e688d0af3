package com.baidu.mapapi.search.geocode;

// Stand-in for the Baidu search SDK's geocode result (the stand-in geocodes no addresses).
public class GeoCodeResult {
	public int status;
}
