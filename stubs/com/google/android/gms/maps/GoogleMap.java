package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.welvivel.fishfinder.standin.MapSurface;

// Stand-in for the Google Maps SDK's map: keeps the type, the camera and the listeners, and shows
// the camera on the plain surface of its MapView.
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	private final MapSurface surface;
	private final Projection projection;
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera;
	private OnMapClickListener clickListener;
	private OnCameraMoveListener moveListener;

	GoogleMap(MapSurface s) {
		surface = s;
		projection = new Projection(s);
		s.listener = (lat, lon) -> {
			if (clickListener != null) clickListener.onMapClick(new LatLng(lat, lon));
		};
		moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(0, 0)).zoom(2).build()));
	}

	public void setMapType(int type) {
		surface.setType(type);
	}

	public int getMapType() {
		return surface.getType();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		// The bearing is not passed to the surface, so this stub never rotates the view, unlike
		// the Google Maps SDK, which turns the map by the camera's bearing.
		surface.show(camera.target.latitude, camera.target.longitude, camera.zoom);
		if (moveListener != null) moveListener.onCameraMove();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		moveListener = listener;
	}
}
