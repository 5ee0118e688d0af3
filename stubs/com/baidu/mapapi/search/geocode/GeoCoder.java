package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

// Stand-in for the Baidu search SDK's geocoder: answers a reverse geocode on the main looper
// until destroyed.
public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
		return handler.post(() -> {
			if (listener != null) listener.onGetReverseGeoCodeResult(result);
		});
	}

	public void destroy() {
		listener = null;
	}
}
