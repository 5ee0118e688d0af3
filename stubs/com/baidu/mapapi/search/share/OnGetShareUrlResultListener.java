package com.baidu.mapapi.search.share;

// Stand-in for the Baidu search SDK's share-link listener.
public interface OnGetShareUrlResultListener {
	void onGetPoiDetailShareUrlResult(ShareUrlResult result);

	void onGetLocationShareUrlResult(ShareUrlResult result);

	void onGetRouteShareUrlResult(ShareUrlResult result);
}
