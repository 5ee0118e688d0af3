package com.baidu.mapapi.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.standin.MapSurface;

// Stand-in for the Baidu map SDK's map view: the plain map surface, then the logo (child 1).
public class TextureMapView extends FrameLayout {
	private final BaiduMap map;

	public TextureMapView(Context context, BaiduMapOptions options) {
		super(context);
		MapSurface surface = new MapSurface(context);
		addView(surface);
		TextView logo = new TextView(context);
		logo.setText("Baidu");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
		map = new BaiduMap(surface);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/**
	 * Empty here, like onDestroy; the SDK's view pauses and frees its map through these calls.
	 */
	public void onPause() {
	}

	public void onDestroy() {
	}
}
