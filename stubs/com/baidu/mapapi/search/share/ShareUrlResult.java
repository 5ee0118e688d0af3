package com.baidu.mapapi.search.share;

// Stand-in for the Baidu search SDK's share-link result.
public class ShareUrlResult {
	private final String url;

	ShareUrlResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
