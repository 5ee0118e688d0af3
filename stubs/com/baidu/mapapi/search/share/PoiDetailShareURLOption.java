package com.baidu.mapapi.search.share;

// Stand-in for the Baidu search SDK's POI share-link request.
public class PoiDetailShareURLOption {
	String uid;

	public PoiDetailShareURLOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
