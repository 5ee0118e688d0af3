/*
 * Wraps a Google MapView and its GoogleMap. init drives the view's create and resume lifecycle.
 * onMapLoc jumps the camera to a point with ConfigInfo zoom and bearing, updateCamera changes only
 * the bearing, and destroy ends the view.
 */
package com.welvivel.fishfinder.info;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapInfo {
	public MapView mView;
	public GoogleMap mMap;
	
	public void init(){
		// A null bundle means no saved map state is restored.
		mView.onCreate(null);
		mView.onResume();
	}
	
	public void destroy(){
		if (mView != null) {
			mView.onDestroy();
			mView = null;
		}
	}
	
	public void onMapLoc(LatLng position) {
		CameraPosition pos = CameraPosition.builder().target(position)  
		        .zoom(ConfigInfo.nMapLevel)          //改变缩放  
		        .bearing(ConfigInfo.nMapDegrees)   //设置底图角度  
		        .build();  
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
	}
	
	public void updateCamera(float nBearing) {  
		// Returns silently until a map has been assigned.
		if(mMap==null){
			return;
		}
		CameraPosition oldPos = mMap.getCameraPosition();
		// builder(oldPos) keeps the target, zoom and tilt, so only the bearing changes.
		CameraPosition pos = CameraPosition.builder(oldPos)  
				.bearing(nBearing).build();  
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos)); 
	}  

}
