/*
 * Connects whichever map is active, Baidu or Google, to a ship marker overlay view. It attaches
 * click, touch and camera or status listeners, reports zoom changes as "map_level" notices, and
 * routes each map click either to placing the fishing marker or to hit-testing the overlay's plan
 * points for an edit dialog. The edit state and last zoom are static, so they are shared across
 * instances. addShipInfoView must run before map events arrive, because several listeners call
 * mShipMarkerView.update() without a null check.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.dialog.MarkerEditDialog;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;

import java.util.ArrayList;

public class BDShipUIInfoView {
	private static final String TAG = "BDShipUIInfoView";

	/**
	 * nModel starts at MODEL_INIT and is set to MODEL_MANUAL only when a route is cancelled.
	 */
	public static final int MODEL_INIT = -1, MODEL_MANUAL = 1, MODEL_AUTO = 2;

	private BDShipMarkerView mShipMarkerView;

	/**
	 * The chosen state is kept in static nMapEdit, which both click listeners read to decide
	 * whether a click adds a marker or looks for a plan point to edit.
	 */
	public static final int MAP_STATE_SHOW = 0, MAP_STATE_EDIT = 1,
			MAP_STATE_OK = 2, MAP_STATE_CANCEL = 3, MAP_STATE_ADD_MARKER = 4; // 编辑状态
	public static int nMapEdit;
	/**
	 * Static, so the Baidu and Google listeners share it. A notice is sent only when the zoom
	 * differs from this value, and the first zoom is reported unless it is exactly 0.
	 */
	private static float  nMapLevel;

	/**
	 * This route list is separate from mShipMarkerView.mPlanList. It is handed to the view through
	 * setPlanMarker, but click hit-testing reads the view's own list.
	 */
	private ArrayList<PLatLon> mPlanList = new ArrayList<PLatLon>();
	private long nAddShipTrackTime;

	public boolean bRun = true;
	private int nModel = MODEL_INIT;

	private MarkerEditDialog mMarkerEditDialog;
	private int nEditId = -1;

	/**
	 * The goto notice is registered here, so it is handled even before any map is attached.
	 */
	public BDShipUIInfoView() {
		UINotice.getOb().onRegister("ship_marker_goto",
				iNotice);
	}

	/**
	 * Listeners are attached only if the Baidu map already exists; otherwise this only logs and
	 * must be called again once the map is created. "ship_exit_nav" is registered only on this
	 * path.
	 */
	public void setBaiduMap() {
		bRun = true;
		if (MapManager.getOb().mMapInfo.bd.mMap == null) {
			Log.i(TAG, "ship setBaiduMap map=null ...");
		} else {
			MapManager.getOb().mMapInfo.bd.mMap
					.setOnMapClickListener(new MyClickListener());
			MapManager.getOb().mMapInfo.bd.mMap
			.setOnMapStatusChangeListener(new MyMapStatusChangeListener());
			MapManager.getOb().mMapInfo.bd.mMap
					.setOnMapTouchListener(new MyTouchListener());
			UINotice.getOb().onRegister("ship_exit_nav", iNotice);
		}
	}

	public void setGoogleMap() {
		bRun = true;
		if (MapManager.getOb().mMapInfo.gl.mMap == null) {
			Log.i(TAG, "ship setGoogleMap map=null ...");
		} else {
			MapManager.getOb().mMapInfo.gl.mMap
			.setOnMapClickListener(gClickListener);
			MapManager.getOb().mMapInfo.gl.mMap
					.setOnCameraMoveListener(gMoveListener);
		}
	}
	public void addShipInfoView(RelativeLayout rLayout) {
		mShipMarkerView = new BDShipMarkerView(ContextUtil.getContext());
		mShipMarkerView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rLayout.addView(mShipMarkerView);
		mShipMarkerView.update();
	}

	public void update() {
		if (mShipMarkerView != null)
			mShipMarkerView.update();
	}

	public void setEdit(int n) {
		nMapEdit = n;
		if (n == MAP_STATE_OK) { // 确定航线
			sendDataToShip();
		} else if (n == MAP_STATE_CANCEL) { // 取消航线
			mPlanList.clear();
			nModel = MODEL_MANUAL;
  			mShipMarkerView.update();
		}
	}

	private class MyMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {

		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			double lat = status.target.latitude;
			double lon = status.target.longitude;
			float  fMapLevel =  status.zoom;
			// Example: a zoom going from 15.0 to 15.5 counts as a change, but getMapLevelText
			// receives (int) 15.5 = 15, so the same level text is sent again.
			if (nMapLevel != fMapLevel ) {
				nMapLevel = fMapLevel;
				ConfigInfo.nMapLevel = nMapLevel;
				String str = MapManager.getOb().getMapLevelText((int) fMapLevel);
				UINotice.getOb().sendNotice(
						"map_level", 0L, 0.0, str);
			}
			// Runs on every finished gesture, whether or not the zoom changed.
			MapManager.getOb().onMoveMap(lat, lon, fMapLevel);
			Log.i(TAG, "onMapStatusChangeFinish lat = " + lat + ",lon=" + lon+","+status.target.toString());
		}
		
	}
	
	private class MyTouchListener implements BaiduMap.OnMapTouchListener {

		@Override
		public void onTouch(MotionEvent arg0) {
 			// Redraws on every touch event, so the overlay follows the map while it is dragged.
 			mShipMarkerView.update();
		}
	}

	private class MyClickListener implements BaiduMap.OnMapClickListener {

		@Override
		public boolean onMapPoiClick(MapPoi pPoi) {

			return false;
		}

		@Override
		public void onMapClick(com.baidu.mapapi.model.LatLng point) {
			Log.i(TAG, "sonar click ...");

			if (nMapEdit == MAP_STATE_ADD_MARKER) { // 添加标记
				PLatLon wp = new PLatLon(point.latitude, point.longitude);
				addFishingMarker(wp);
			} else {
				// Builds the point with the no-argument constructor and then sets its fields,
				// unlike the marker branch above.
				PLatLon wp = new PLatLon();
				wp.nLon = point.longitude;
				wp.nLat = point.latitude;
				onEditMarker(wp);
			}
		}
	}

	private void addFishingMarker(PLatLon wp) {

		Log.i(TAG, "sonar addFishingMarker ....");
		FishService.getOb().mShipInfo.mFishingMarker = wp;
		mShipMarkerView.update();
	}

	/**
	 * Returns false when the active map or its projection is missing, when the view has no plan
	 * points, or when no point is hit. It returns true only after the edit dialog has been
	 * requested.
	 */
	private boolean onEditMarker(PLatLon mClick) {
		nEditId = -1;

		boolean b = true;
		if (ConfigInfo.eMapType == EMapType.baidu) {
			if (MapManager.getOb().mMapInfo.bd.mMap == null
					|| MapManager.getOb().mMapInfo.bd.mMap.getProjection() == null) {
				return false;
			}
		} else 
			if (MapManager.getOb().mMapInfo.gl.mMap == null
					|| MapManager.getOb().mMapInfo.gl.mMap.getProjection() == null) {
				return false;
			}

		 if (this.mShipMarkerView.mPlanList == null
				|| this.mShipMarkerView.mPlanList.size() == 0 )
			return false;

		// Compares in screen pixels rather than degrees, so the hit area stays the same size at
		// every zoom.
		Point clickPoint = toScreenLocation(mClick);

		for (int i = 0; i < this.mShipMarkerView.mPlanList.size(); i++) {

			Point planPoint = toScreenLocation(this.mShipMarkerView.mPlanList.get(i));

			int nx = Math.abs(clickPoint.x - planPoint.x);
			int ny = Math.abs(clickPoint.y - planPoint.y);

			Log.i(TAG, "sonar x=" + nx + ",y=" + ny);

			// Example: a click at (100,200) and a point at (130,240) give nx=30 and ny=40, which
			// is a hit. Scanning stops at the first hit, so earlier points in the list win when
			// points overlap.
			if (nx < 35 && ny < 55) {
				nEditId = i;
				break;
			}
		}
		if (nEditId > -1)  { 
			showEditDialog();
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Picks the projection from ConfigInfo.eMapType. Callers check that this map and its
	 * projection are non-null first.
	 */
	private Point toScreenLocation(PLatLon mClick) {
		if (ConfigInfo.eMapType == EMapType.baidu) {
		com.baidu.mapapi.model.LatLng ptCenter = new com.baidu.mapapi.model.LatLng(
				mClick.nLat, mClick.nLon); // 用给定的经纬度构造一个LatLng，记录了该点的经纬度
		return   MapManager.getOb().mMapInfo.bd.mMap.getProjection().toScreenLocation(ptCenter); //直接由坐标点生成屏幕坐标
		
		} else {

			LatLng ptCenter = new LatLng(
					mClick.nLat, mClick.nLon); // 用给定的经纬度构造一个LatLng，记录了该点的经纬度
			return   MapManager.getOb().mMapInfo.gl.mMap.getProjection().toScreenLocation(ptCenter); 
				
		}
	}

	UINotice.IUINotice iNotice = new UINotice.IUINotice() {
		public void onNotice(String key, int value) {
			if (key.equals("ship_exit_nav")) {
				setEdit(MAP_STATE_CANCEL);
			}
		}

		public void onNotice(String key, Object obj) {
			// A goto request replaces the whole route with that single point.
			if (key.equals("ship_marker_goto")) { // 船的航线
				mPlanList.clear();
				PLatLon pLatLon = (PLatLon) obj;
				mPlanList.add(pLatLon);
				if (mShipMarkerView != null) {
					mShipMarkerView.setPlanMarker(mPlanList);
					mShipMarkerView.update();
				}
				sendDataToShip(); 
			}

		};
		public void onNotice(String key,long type, double  value, String strJson) {
 
		}
	};

	public void unLoad() {
		Log.i(TAG, "ship BDShipUIInfoView unload ...");
		bRun = false;

	}

	private void showEditDialog() {
		// A click while the dialog is already open does not open a second one.
		if (mMarkerEditDialog != null && mMarkerEditDialog.isShowing()) {
			return;
		}
		mMarkerEditDialog = new MarkerEditDialog(ContextUtil.getCurrentActivity());
		mMarkerEditDialog.showDialog(editListener);
	}

	MarkerEditDialog.IEditListener editListener = new MarkerEditDialog.IEditListener() {

		@Override
		public void onEdit(int type) { 	
			// nEditId was set by onEditMarker just before the dialog opened and indexes the marker
			// view's own plan list, not this class's mPlanList; the index is only valid while that
			// list is unchanged.
			PLatLon wp = mShipMarkerView.mPlanList.get(nEditId);
			// Type 0 deletes the stored marker by its key and sends an update notice with 1. Type
			// 1 shares the point. Any other type only closes the dialog.
			if (type == 0) { // 删除标记点
				DB.getInstance().deleteMarker(wp.nKeyId);
				UINotice.getOb().sendNotice("map_update_point_data", 1);
			}else if (type == 1) {
				WXShareTools.getOb().wxShare(wp);
			}
			mMarkerEditDialog.dismiss();
		}
	};

	private void sendDataToShip() {
	 
	}

	private void calculateOrientation() { 

	}

	/**
	 * These arrays are replaced by event.values references rather than copied into.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];

	SensorEventListener sListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// An event belongs to one sensor type, so at most one array changes per call, but
			// calculateOrientation runs after every event.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;

			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values;

			}
			calculateOrientation();
		}

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

	};

	public void clearShipTrack() {
		// Raises a flag on the shared ship info instead of clearing track data here; only the
		// local route list is cleared directly.
		FishService.getOb().mShipInfo.bShipTrackClear = true;

		if (mPlanList != null)
			mPlanList.clear();
	}
	
	private class MyGoogleClickListener implements GoogleMap.OnMapClickListener {

		@Override
		public void onMapClick(LatLng point) {
			// Mirrors the Baidu click logic, so a change to one should be made in both.
			if (nMapEdit == MAP_STATE_ADD_MARKER) { // 添加标记
				PLatLon wp = new PLatLon(point.latitude, point.longitude);
				addFishingMarker(wp);
			} else {
				PLatLon wp = new PLatLon();
				wp.nLon = point.longitude;
				wp.nLat = point.latitude;
				onEditMarker(wp);
			}
		}

	}
	/**
	 * One listener instance is created per object and reused by every setGoogleMap call.
	 */
	GoogleMap.OnMapClickListener  gClickListener = new MyGoogleClickListener() ; 
	 
	private class MyGoogleMoveListener implements GoogleMap.OnCameraMoveListener {
		  
		@Override
		public void onCameraMove() {
			// Reads the zoom from the camera on each move. Unlike the Baidu path, it does not call
			// MapManager.onMoveMap with the position.
			float zoom = MapManager.getOb().mMapInfo.gl.mMap.getCameraPosition().zoom;
			if (nMapLevel != zoom) {
				  
				nMapLevel = zoom;
				ConfigInfo.nMapLevel = nMapLevel;
				String str = MapManager.getOb().getMapLevelText((int) zoom);

				UINotice.getOb().sendNotice(
						"map_level", 0L, 0.0, str);
			 	 
			}
			// Redraws on every camera step so markers track the moving map.
			mShipMarkerView.update();
			
		}

	}
	
	GoogleMap.OnCameraMoveListener  gMoveListener = new  MyGoogleMoveListener(); 
}
