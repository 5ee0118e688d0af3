/*
 * Wraps a Baidu map view and its map. init hides a child view and the zoom and scale controls,
 * then picks the tile type from ConfigInfo.nMapModel. onMapLoc animates to a point at
 * ConfigInfo.nMapLevel, updateCamera sets rotation, and destroy tears the view down.
 */
package com.welvivel.fishfinder.info;

import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

public class BaiduMapInfo {
	public TextureMapView mView;
	public BaiduMap mMap;
	
	
	
	public void init(){
		// Only the child at index 1 is hidden, and only if it exists; getChildAt returns null past
		// the last child.
		View child = mView.getChildAt(1);
		if (child != null) {
            child.setVisibility(View.INVISIBLE);
        }
		mView.showZoomControls(false);
        mView.showScaleControl(false);
        
        // 1 selects the plain map and 2 the satellite map. Any other value leaves the current
        // type.
        if(ConfigInfo.nMapModel==1){
			mView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);//平面地图
		}else if (ConfigInfo.nMapModel==2) {
			mView.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);//卫星地图
		}
	}
	public void destroy(){
		if (mView != null) {
            // Pause first, then drop child views, then destroy. mView is cleared even when it was
            // already null.
            mView.onPause();
            mView.removeAllViews();
            mView.onDestroy();
        }
        mView = null;
	}
	
	public void onMapLoc(LatLng pt){
		// A point with either coordinate exactly 0 counts as no fix and is only logged. For
		// example, (0, 113.2) is rejected.
		if (pt.latitude !=0&&pt.longitude != 0){
			mMap.setCompassEnable(true);
			// 设置位置
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(pt, ConfigInfo.nMapLevel);
            mMap.animateMapStatus(u);
		}
		else{
			Log.e("BaiduMapInfo", "onMapLoc,lat:" + pt.latitude + ",lon:" + pt.longitude);
		}

	}
	
	public void updateCamera(float nBearing) {    
		// Changes only the rotation and applies it at once, unlike onMapLoc, which animates.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().rotate(nBearing).build()); 
		mMap.setMapStatus(u); 
	}  
}
