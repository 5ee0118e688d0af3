/*
 * Shows either a Baidu or a Google map inside a container layout, picked by ConfigInfo.eMapType,
 * with overlay buttons for map download, ship settings and adding a fishing marker. loadView binds
 * the buttons, creates the ship info overlay, initialises MapManager and subscribes to UINotice
 * keys. Each time the screen is shown, onUpdateView builds a new map view; unload saves the last
 * location and destroys the map. Location fixes from MapManager are copied into FishService's ship
 * info, and only the first fix after each onUpdateView recenters the map. Placing a marker is two
 * steps: a notice puts the overlay into edit state and shows OK/Cancel, and clicking either button
 * ends that state.
 */
package com.welvivel.fishfinder.tsbk.view.map;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLocation;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.MapDownLoadDialog;
import com.welvivel.fishfinder.tsbk.dialog.ShipMarkerAddDialog;
import com.welvivel.fishfinder.tsbk.dialog.ShipSettingDialog;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.IView;
import com.welvivel.fishfinder.tsbk.view.IWindowEvent;
import com.welvivel.fishfinder.tsbk.view.ship.BDShipUIInfoView;

public class MapLayout extends IView implements OnMapReadyCallback{
    private static final String TAG = "MapLayout";
    private RelativeLayout mMapView;
  
	/**
	 * Location used for centring: read from MapManager.getLocInfo in onUpdateView while mLocData
	 * is null, replaced by the first live fix, and written back in unload.
	 */
	private PLocation mLocation;
	/**
	 * Built only on the Baidu path of onMapLoc; once set, onUpdateView keeps the in-memory
	 * mLocation instead of reloading the saved one.
	 */
	private MyLocationData mLocData;
	private BDShipUIInfoView mShipInfoView = null;

	private ImageButton mMapDownLoadBtn;
	private ImageButton mMapMenuBtn;
	private ImageButton mAddMarkerBtn;
	private ImageButton mAddMarkerOKBtn;
	private ImageButton mAddMarkerCancelBtn;

	private ConfirmDialog mConfirmDialog;
	private MapDownLoadDialog mDownMapDialog;
	private ShipMarkerAddDialog mShipMarkerAddDialog;
	private ShipSettingDialog mShipSettingDialog;

	/**
	 * Set true by onUpdateView and cleared by the first valid fix, so later fixes update ship
	 * coordinates without moving the map.
	 */
	private boolean bMoveMap=true;

	@Override
	public void exit() {
	}

	@Override
	public void loadView(RelativeLayout rMainView) {
		// A plain container that map views are added to and removed from, not a map itself.
		mMapView = (RelativeLayout) rMainView.findViewById(R.id.map_view);
        mMapDownLoadBtn= (ImageButton) rMainView.findViewById(R.id.map_down_btn);
        mMapMenuBtn= (ImageButton) rMainView.findViewById(R.id.map_menu_btn);
        mAddMarkerBtn= (ImageButton) rMainView.findViewById(R.id.add_marker_btn);
        mAddMarkerOKBtn= (ImageButton) rMainView.findViewById(R.id.add_marker_ok_btn);
        mAddMarkerCancelBtn= (ImageButton) rMainView.findViewById(R.id.add_marker_cancel_btn);

		mShipInfoView = new BDShipUIInfoView();

		// Runs here, before onUpdateView reads MapManager's mMapInfo.
		MapManager.getOb().initMap();

		UINotice.getOb().onRegister("ship_marker_from_map",iNotice);
		UINotice.getOb().onRegister("move_map_to_app_loc",iNotice);
		UINotice.getOb().onRegister("map_source_save_hint",iNotice);
		UINotice.getOb().onRegister("map_level",iNotice);
		UINotice.getOb().onRegister("map_update_point_data",iNotice);
		UINotice.getOb().onRegister("ship_marker_goto_close_view",iNotice);

		mMapDownLoadBtn.setOnClickListener(listener);
		mMapMenuBtn.setOnClickListener(listener);
		mAddMarkerBtn.setOnClickListener(listener);
		mAddMarkerOKBtn.setOnClickListener(listener);
		mAddMarkerCancelBtn.setOnClickListener(listener);
		// OK/Cancel stay hidden until a "ship_marker_from_map" notice starts marker placement.
		showAddMarkerBtn(false);
	}

	UINotice.IUINotice iNotice=new UINotice.IUINotice() {
		@Override
		public void onNotice(String key, int value) {
			// Puts the overlay in edit state 4 and shows OK/Cancel; clicking either button sets
			// the state back to 0.
			if(key.equals("ship_marker_from_map")){
				if(mShipInfoView!=null){
					mShipInfoView.setEdit(4);
				}
				showAddMarkerBtn(true);
			}else
			if(key.equals("move_map_to_app_loc")){
				onMapLoc(mLocation);
			}else
			if(key.equals("map_source_save_hint")){
				// Saves the current map source under "map_source_key", then shows a confirm dialog
				// without a cancel button, whose confirm exits the app through mViewChangeEvent.
				SharePreference.getOb().setIntConfig("map_source_key", ConfigInfo.eMapType.getValue());
				String strRes=LanguageMg.getOb().getResources().getString(R.string.map_save_hint);
				showExitDialog(strRes,true);
			}else
			if(key.equals("map_update_point_data")){
				// The global flag is set before the overlay refresh.
				ConfigInfo.bUpdatePointData=true;
				mShipInfoView.update();
			}else
			if(key.equals("ship_marker_goto_close_view")){
				if(mShipSettingDialog.isShowing()){
					mShipSettingDialog.closeDialog();
				}
			}
		}

		@Override
		public void onNotice(String key, long id, double nValue, String _strValue) {

		}

		@Override
		public void onNotice(String key, Object _object) {

		}
	};

	MapManager.ILocation locationListener=new MapManager.ILocation() {
		@Override
		public void onLocation(PLocation _location) {
			// Compares string forms, so a fix whose latitude is exactly Double.MIN_VALUE (printed
			// 4.9E-324) is dropped and changes neither the ship info nor the map.
			if ((""+ _location.getLatitude()).equals("" + Double.MIN_VALUE)) {
				return;
			}
			// Every accepted fix updates the ship coordinates, even when the map is not moved.
			FishService.getOb().mShipInfo.nLat = _location.getLatitude();
			FishService.getOb().mShipInfo.nLon = _location.getLongitude();

			try {
				// Only the first fix after onUpdateView is stored in mLocation and used to center
				// the map.
				if (bMoveMap) {
					bMoveMap = false;
					mLocation = _location;
					onMapLoc(_location);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void unload() {
		// Tear-down order: release the overlay and its track, save the location, destroy the map
		// of the active type, then empty and hide the container.
		if(mShipInfoView!=null) {
			mShipInfoView.unLoad();
			mShipInfoView.clearShipTrack();
		}
		if(mLocation!=null){
			// Read back by getLocInfo the next time onUpdateView runs without mLocData.
			MapManager.getOb().saveLocInfo(mLocation);
		}
		if(MapManager.getOb().mMapInfo!=null){
			// Only the wrapper that matches the current eMapType is destroyed.
			if(ConfigInfo.eMapType==EMapType.baidu){
				if(MapManager.getOb().mMapInfo.bd!=null){
					MapManager.getOb().mMapInfo.bd.destroy();
				}
			}else{
				if(MapManager.getOb().mMapInfo.gl!=null){
					MapManager.getOb().mMapInfo.gl.destroy();
				}
			}
		}
		mMapView.removeAllViews();
        mMapView.setVisibility(View.GONE);
	}
	
	@Override
	public void setViewChangeEvent(IWindowEvent _event) {
		this.mViewChangeEvent=_event;
	}
	
	@Override
	public void onUpdateView() {
        //init map source
		bMoveMap = true;
		mMapView.setVisibility(View.VISIBLE);
		if(ConfigInfo.eMapType==EMapType.baidu) {
			BaiduMapOptions options = new BaiduMapOptions();
			// A new TextureMapView replaces any old one on each show; its map is available at
			// once, so onMapLoc can center the map right away.
			mMapView.removeAllViews();
			TextureMapView mapView = new TextureMapView(mMapView.getContext(),options);
			MapManager.getOb().mMapInfo.bd.mView=mapView;
			mMapView.addView(mapView);
			MapManager.getOb().mMapInfo.bd.mMap=mapView.getMap();
			MapManager.getOb().mMapInfo.onInit(EMapType.baidu);
			// Null here means onMapLoc has not yet built Baidu location data in this instance, so
			// the saved location is used.
			if(mLocData==null){
				mLocation = MapManager.getOb().getLocInfo();
			}
			mShipInfoView.addShipInfoView(mMapView);
			mShipInfoView.setBaiduMap();
			onMapLoc(mLocation);
			MapManager.getOb().setLocationListener(locationListener);

			// Style 0 gives the normal map; any other value gives satellite.
			if (ConfigInfo.nMapStyle ==0) {
				mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
			} else {
				mapView.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			}
		}else{
			MapView mapView=new MapView(mMapView.getContext());
			MapManager.getOb().mMapInfo.gl.mView=mapView;
			MapManager.getOb().mMapInfo.onInit(EMapType.google);
			// The GoogleMap arrives later in onMapReady; there is no centring here because
			// onMapLoc returns while gl.mMap is null.
			mapView.getMapAsync(this);
			mMapView.removeAllViews();
			mMapView.addView(mapView);
			if(mLocData==null){
				mLocation = MapManager.getOb().getLocInfo();
			}
			mShipInfoView.addShipInfoView(mMapView);
			MapManager.getOb().setLocationListener(locationListener);
			// The style is applied only if a GoogleMap is already stored; onMapReady applies
			// nMapModel on its own.
			if(MapManager.getOb().mMapInfo.gl.mMap!=null) {
				if (ConfigInfo.nMapStyle == 0) {
					MapManager.getOb().mMapInfo.gl.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					MapManager.getOb().mMapInfo.gl.mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}
			}
		}

	}

	@Override
	public void onShowViewBtn(int _nState) {
		// State 1 shows the three main buttons and any other value hides them; the OK/Cancel
		// buttons are left as they are.
		if(_nState==1){
			mAddMarkerBtn.setVisibility(View.VISIBLE);
			mMapMenuBtn.setVisibility(View.VISIBLE);
			mMapDownLoadBtn.setVisibility(View.VISIBLE);
		}else{
			mAddMarkerBtn.setVisibility(View.GONE);
			mMapMenuBtn.setVisibility(View.GONE);
			mMapDownLoadBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.i(TAG,"sonar googleMap="+googleMap);
		// Must be stored before onMapLoc, which returns early while gl.mMap is null.
		MapManager.getOb().mMapInfo.gl.mMap=googleMap;
		if(mShipInfoView!=null) {
			mShipInfoView.setGoogleMap();
		}
		onMapLoc(mLocation);
		googleMap.getUiSettings().setCompassEnabled(false);
		//1:normal map
		//2:satellite map
		if(ConfigInfo.nMapModel == 1){
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}else if(ConfigInfo.nMapModel ==2 ){
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
	}

	private void showAddMarkerBtn(boolean show){
		if(show){
			mAddMarkerOKBtn.setVisibility(View.VISIBLE);
			mAddMarkerCancelBtn.setVisibility(View.VISIBLE);
		}else{
			mAddMarkerOKBtn.setVisibility(View.GONE);
			mAddMarkerCancelBtn.setVisibility(View.GONE);
		}
	}

	private void onMapLoc(PLocation _loc){
		// Returns without effect on a null location, or while the active map's view (or, for
		// Google, its map) is not ready.
		if(_loc==null) return ;
		if(ConfigInfo.eMapType==EMapType.baidu){
			if(MapManager.getOb().mMapInfo==null ||
					MapManager.getOb().mMapInfo.bd.mView==null){
				Log.i(TAG,"sonar baidu map map =null ...");
				return ;
			}
		}else{
			if(MapManager.getOb().mMapInfo==null ||
					MapManager.getOb().mMapInfo.gl.mView==null || MapManager.getOb().mMapInfo.gl.mMap==null){
				Log.i(TAG,"sonar google map map =null ...");
				return ;
			}
		}

		// Both branches convert to the SDK's own LatLng type and let the MapManager wrapper move
		// the camera; only Baidu also records mLocData.
		if(ConfigInfo.eMapType==EMapType.baidu) {
			mLocData = new MyLocationData.Builder().latitude(_loc.getLatitude())
					.longitude(_loc.getLongitude())
					.accuracy(_loc.getAccuracy()).build();

			LatLng ll = new LatLng(_loc.getLatitude(),
					_loc.getLongitude());

			MapManager.getOb().mMapInfo.bd.onMapLoc(ll);
		}else{
			com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(_loc.getLatitude(),
					_loc.getLongitude());

			MapManager.getOb().mMapInfo.gl.onMapLoc(ll);
		}

		// Redraws the overlay against the new map position.
		if(mShipInfoView!=null) {
			mShipInfoView.update();
		}
	}

	/* **************************************************
	**                       Dialog
	************************************************** */
	ConfirmDialog.IConfirmDialog iConfirmDialog=new ConfirmDialog.IConfirmDialog() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onConfirm() {
			mViewChangeEvent.onExitApp();
		}
	};

	private void showExitDialog(String _strSave,boolean _hideCancel){
		// At most one dialog at a time: a new one is created only when none is showing.
		if(mConfirmDialog !=null &&  mConfirmDialog.isShowing()){
			return ;
		}
		mConfirmDialog = new ConfirmDialog(ContextUtil.getCurrentActivity());
		int w = ContextUtil.getWidth();
		int h = ContextUtil.getHeight();
		if(_hideCancel){
			mConfirmDialog.hideCancel();
		}
		mConfirmDialog.setCanceledOnTouchOutside(false);
		//portrait
		if(w<h){
			mConfirmDialog.showDialog(_strSave,iConfirmDialog,2*w/3,1*h/5);
		}else{
			mConfirmDialog.showDialog(_strSave,iConfirmDialog,(int)(w/2.5),(int)(h/2.5));
		}
	}

	private void showDownMapDialog(){
		// Only Baidu offers map download; on Google the button does nothing.
		if(ConfigInfo.eMapType==EMapType.baidu) {
			if (mDownMapDialog != null && mDownMapDialog.isShowing()) {
				return;
			}
			mDownMapDialog = new MapDownLoadDialog(ContextUtil.getCurrentActivity());
			mDownMapDialog.setCanceledOnTouchOutside(false);
			mDownMapDialog.showDialog();
		}
	}

	private void showShipMarkerAddDialog(int _type){
		if(mShipMarkerAddDialog !=null && mShipMarkerAddDialog.isShowing()){
			return ;
		}
		mShipMarkerAddDialog = new ShipMarkerAddDialog(ContextUtil.getCurrentActivity());
		mShipMarkerAddDialog.setCanceledOnTouchOutside(false);
		mShipMarkerAddDialog.showDialog(_type);
	}

	private void showShipSettingDialog(){
		if(mShipSettingDialog !=null && mShipSettingDialog.isShowing()){
			return ;
		}
		mShipSettingDialog = new ShipSettingDialog(ContextUtil.getCurrentActivity());
		int w = ContextUtil.getWidth();
		int h = ContextUtil.getHeight();
		// Two thirds of the width by three quarters of the height, e.g. 1280x810 on a 1920x1080
		// screen.
		mShipSettingDialog.showDialog(2*w/3,3*h/4);
	}

	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(mMapMenuBtn)){
				showShipSettingDialog();
			}else
			if(v.equals(mAddMarkerBtn)){
				// Type 0 opens the dialog from the add button; type 1 opens it after a placement
				// is confirmed.
				showShipMarkerAddDialog(0);
			}
			//地图下载
			else
			if(v.equals(mMapDownLoadBtn)){
				showDownMapDialog();
			}else
			if(v.equals(mAddMarkerOKBtn)){
				// OK and Cancel both hide the pair, reset edit state to 0 and clear the selected
				// marker; only OK opens the add dialog.
				showAddMarkerBtn(false);
				showShipMarkerAddDialog(1);
				mShipInfoView.setEdit(0);
				//clear select marker.
				FishService.getOb().mShipInfo.mFishingMarker=null;
				mShipInfoView.update();
			}else
			if(v.equals(mAddMarkerCancelBtn)){
				showAddMarkerBtn(false);
				mShipInfoView.setEdit(0);
				//clear select marker.
				FishService.getOb().mShipInfo.mFishingMarker=null;
				mShipInfoView.update();
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are not consumed here and pass on to other handlers.
		return false;
	}
}
