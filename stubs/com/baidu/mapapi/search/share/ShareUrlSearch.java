package com.baidu.mapapi.search.share;

import android.os.Handler;
import android.os.Looper;

// Stand-in for the Baidu search SDK's share-link search: answers on the main looper, until
// destroyed, with a link that carries the POI's uid.
public class ShareUrlSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetShareUrlResultListener listener;

	public static ShareUrlSearch newInstance() {
		return new ShareUrlSearch();
	}

	public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
		this.listener = listener;
	}

	public void requestPoiDetailShareUrl(PoiDetailShareURLOption option) {
		final ShareUrlResult result = new ShareUrlResult("https://map.baidu.com/?uid=" + option.uid);
		handler.post(() -> {
			if (listener != null) listener.onGetPoiDetailShareUrlResult(result);
		});
	}

	public void destroy() {
		listener = null;
	}
}
