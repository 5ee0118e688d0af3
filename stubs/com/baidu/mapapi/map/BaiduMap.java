package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import com.welvivel.fishfinder.standin.MapSurface;

// Stand-in for the Baidu map SDK's map: keeps the type, the status and the listeners, and shows
// the status on the plain surface of its TextureMapView.
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final MapSurface surface;
	private final Projection projection;
	// the SDK opens on Beijing at level 12
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12, 0);
	private OnMapClickListener clickListener;
	private OnMapStatusChangeListener statusListener;
	private OnMapTouchListener touchListener;

	BaiduMap(MapSurface s) {
		surface = s;
		projection = new Projection(s);
		s.listener = new MapSurface.Listener() {
			@Override
			public void onTap(double lat, double lon) {
				if (clickListener != null) clickListener.onMapClick(new LatLng(lat, lon));
			}

			@Override
			public void onTouch(MotionEvent event) {
				if (touchListener != null) touchListener.onTouch(event);
			}
		};
		s.show(status.target.latitude, status.target.longitude, status.zoom);
	}

	public void setMapType(int type) {
		surface.setType(type);
	}

	public int getMapType() {
		return surface.getType();
	}

	/**
	 * Empty here; the SDK's map shows or hides its compass with this call.
	 */
	public void setCompassEnable(boolean enable) {
	}

	/**
	 * Applies the new status at once here, with no animation, unlike the SDK.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	// What the update leaves unset keeps its current value.
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus old = status, u = update.status;
		status = new MapStatus(u.target != null ? u.target : old.target, Float.isNaN(u.zoom) ? old.zoom : u.zoom,
				Float.isNaN(u.rotate) ? old.rotate : u.rotate);
		surface.show(status.target.latitude, status.target.longitude, status.zoom);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(old);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}
}
