/*
 * Builds a settings panel inside a supplied LinearLayout where the user picks a map provider
 * (Baidu or Google) and a map style (normal or satellite). The two kinds of choice take effect
 * differently. The provider choice is kept locally in eMapType and is copied into
 * ConfigInfo.eMapType only when the OK button is pressed and the value changed. A style choice
 * takes effect at once: it writes ConfigInfo.nMapStyle, applies it to the live map of the saved
 * provider, stores it in preferences and resyncs the two style boxes. loadView must run first,
 * because it inflates the widgets that both listeners compare against.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.google.android.gms.maps.GoogleMap;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.sonar.IMenuView;

/**
 * 系统设置控件
 */
public class MenuSettingView extends IMenuView{


	private Button mSaveBtn;
	private TextView mMapSourceText;
	
	private CheckBox mGoogleMap;
	private CheckBox mBaiduMap;
	private CheckBox mNormalCb,mSatelliteCb;
	private TextView mMapStyleText;
	/**
	 * Pending provider selection. It is seeded from ConfigInfo.eMapType in loadView and only
	 * committed by the save button.
	 */
	private EMapType eMapType;
	private View mView;
	
	


	@Override
	public void loadView(Context context,ScrollView scrollView,LinearLayout linearLayout,int width,int height) {
		// Inflated with no parent, so the size comes from the width and height passed to addView
		// below.
		mView = LayoutInflater.from(context).inflate(R.layout.ship_menu_setting, null);
		// Clears whatever panel was shown before, so only this menu remains in the shared layout.
		linearLayout.removeAllViews();
		linearLayout.addView(mView,width, height);
		mMapSourceText = mView.findViewById(R.id.map_hint_txt);
		mGoogleMap = mView.findViewById(R.id.google_map_cb);
		mBaiduMap = mView.findViewById(R.id.baidu_map_cb);
		mSaveBtn = mView.findViewById(R.id.map_save);
		mNormalCb = mView.findViewById(R.id.map_normal_cb);
		mSatelliteCb = mView.findViewById(R.id.map_satellite_cb);
		mMapStyleText = mView.findViewById(R.id.map_style_hint_txt);
		Resources resources = LanguageMg.getOb().getResources();
		String mapSource = resources.getString(R.string.map_source);
		mMapSourceText.setText(mapSource);
		eMapType = ConfigInfo.eMapType;
		// Any provider other than baidu shows the Google box as checked.
		if(eMapType == EMapType.baidu){
			mBaiduMap.setChecked(true);
			mGoogleMap.setChecked(false);
		}else{
			mBaiduMap.setChecked(false);
			mGoogleMap.setChecked(true);
		}
		
		// 地图类型
		updateMapStyle();
		// 正常地图
		mNormalCb.setText(resources.getString(R.string.ship_map_normal));
		// 卫星地图
		mSatelliteCb.setText(resources.getString(R.string.ship_map_satellite));
		mGoogleMap.setText(resources.getString(R.string.map_google));
		mBaiduMap.setText(resources.getString(R.string.map_baidu));
		mSaveBtn.setText(resources.getString(R.string.ok));
		mMapStyleText.setText(resources.getString(R.string.ship_map_style));
		
		// Listeners are attached only after the initial check states are set, so the setChecked
		// calls above do not run the handlers.
		mSaveBtn.setOnClickListener(listener);
		mGoogleMap.setOnCheckedChangeListener(checkedChangeListener);
		mBaiduMap.setOnCheckedChangeListener(checkedChangeListener);
		mNormalCb.setOnCheckedChangeListener(checkedChangeListener);
		mSatelliteCb.setOnCheckedChangeListener(checkedChangeListener);
	}
	

	@Override
	public void unLoad() {
		
	}
	
	/**
	 * Makes each pair of boxes behave like a radio group. Only the isChecked == true event acts,
	 * so the uncheck event that a handler causes on the partner box falls through without doing
	 * anything.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.equals(mBaiduMap)){
				if(isChecked){
					
					mBaiduMap.setChecked(true);
					// Unchecking Google here re-enters this listener with isChecked false, which
					// is ignored.
					mGoogleMap.setChecked(false);
					eMapType = EMapType.baidu;
				}
			}else if(buttonView.equals(mGoogleMap)){
				if(isChecked){
					mBaiduMap.setChecked(false);
					mGoogleMap.setChecked(true);
					eMapType = EMapType.google;
				}
			}else if(buttonView.equals(mNormalCb)){
				
				if(isChecked){
					// The early return skips work when the style already matches. Example: with
					// style 1, checking Normal sets it to 0, applies and saves it, then
					// updateMapStyle unchecks Satellite, and that event is ignored.
					if(ConfigInfo.nMapStyle == 0){
						return;
					}
					// The config value is written first because setMapStyle reads it.
					ConfigInfo.nMapStyle = 0;
					setMapStyle();
					updateMapStyle();
				}
			}else if(buttonView.equals(mSatelliteCb)){
				if(isChecked){
					if(ConfigInfo.nMapStyle == 1){
						return;
					}
					ConfigInfo.nMapStyle = 1;
					setMapStyle();
					updateMapStyle();
				}
			}
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(mSaveBtn)){
				// Commits and announces the provider only when the pending choice differs from the
				// saved one.
				if(eMapType != ConfigInfo.eMapType){
					ConfigInfo.eMapType = eMapType;
					UINotice.getOb().sendNotice("map_source_save_hint", 1);
				}
				
			}
			
		}
	};
	/**
	 * 设置地图显示类型
	 */
	private void setMapStyle() {
		
		
		// Branches on the saved ConfigInfo.eMapType, not on the pending eMapType, so the style
		// goes to the map that is currently in use.
		if(ConfigInfo.eMapType == EMapType.baidu){
			
			TextureMapView bmap = MapManager.getOb().mMapInfo.bd.mView;
			// With no Baidu map view yet, it returns before the preference write, so the style
			// stays in memory only.
			if(bmap == null){
				return;
			}
			if(ConfigInfo.nMapStyle == 0){
				bmap.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);// 正常地图
			}else{
				bmap.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);// 卫星地图
			}
		}else{
			if(MapManager.getOb().mMapInfo.gl.mMap == null){
				return;
			}
			if(ConfigInfo.nMapStyle == 0){
				MapManager.getOb().mMapInfo.gl.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);// 正常地图
			}else{
				MapManager.getOb().mMapInfo.gl.mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);// 卫星地图
			}
		}
		// Reached only after the style was applied to a live map.
		SharePreference.getOb().setIntConfig("map_style", ConfigInfo.nMapStyle);
	}
	/**
	 * 更新选择状态
	 */
	private void updateMapStyle(){
		
		// Any value other than 0 is shown as satellite.
		if(ConfigInfo.nMapStyle == 0){
			mNormalCb.setChecked(true);
			mSatelliteCb.setChecked(false);
		}else{
			mNormalCb.setChecked(false);
			mSatelliteCb.setChecked(true);
		}
		
	}
	
}
