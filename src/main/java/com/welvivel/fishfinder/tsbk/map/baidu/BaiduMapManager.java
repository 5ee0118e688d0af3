/*
 * Wraps the Baidu map SDK behind the IMap interface, handling location tracking, offline city map
 * downloads and map-point sharing. initMap must run first: it creates the static offline-map
 * handle, the reverse geocoder and a location client whose callback caches the latest fix and
 * forwards it to the registered MapManager.ILocation. Offline-map calls go to that shared handle,
 * and its state callbacks are relayed to the MapManager.OfflineMapListener. Sharing chains three
 * asynchronous steps: a reverse geocode finds a POI, a share-URL request is made for it, and the
 * returned URL goes to WXShareTools. onExit releases the SDK objects and clears the handle so
 * initMap can set them up again.
 */
package com.welvivel.fishfinder.tsbk.map.baidu;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.PoiDetailShareURLOption;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.PLocation;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapDownLoad;
import com.welvivel.fishfinder.tsbk.map.IMap;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapManager extends IMap {
	private static final String TAG = "BaiduMap";
	/**
	 * Created and started in initMap; onReset restarts it and onExit stops it.
	 */
	private LocationClient cLocationClient;
	/**
	 * Latest coordinates from the location callback; getCurrentLoc returns this same object, so
	 * callers see later updates.
	 */
	private PLatLon mCurrentLatLon;
	private MapManager.ILocation mLocation;
	/**
	 * Static, so one offline-map handle is shared by all instances; its being non-null is the test
	 * initMap and onExit use to tell whether the SDK objects are live.
	 */
	private static MKOfflineMap mOffline = null;
	private MapManager.OfflineMapListener mListener;
	private GeoCoder mSearch;
	/**
	 * Last accepted location fix, or null until the first valid callback; it is reused and
	 * overwritten in place on each fix.
	 */
	private PLocation pLocation;
	@Override
	public void initMap() {
		// The zoom level is read from preferences on every call, even when the SDK is already set
		// up; 16 is used when nothing is stored.
		ConfigInfo.nMapLevel = SharePreference.getOb().getFloatConfig("map_level_key", 16f);		
		// Setup runs only once per live handle; repeated initMap calls skip it until onExit sets
		// the handle back to null.
		if (mOffline == null) {
			Log.i(TAG, "init baidu map ..." );
			SDKInitializer.initialize(ContextUtil.getContext());
			// The SDK coordinate type and the location option's "bd09ll" agree, so fixes can be
			// used on the map without conversion.
			SDKInitializer.setCoordType(CoordType.BD09LL);
			mOffline = new MKOfflineMap();
			mOffline.init(offlineListener);
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(searchListener);
			mCurrentLatLon = new PLatLon();
			cLocationClient = new LocationClient(ContextUtil.getContext());      //声明LocationClient类  
			LocationClientOption option = new LocationClientOption();  
			option.setIsNeedAddress(true);  
			option.setOpenGps(true); // 打开gps
			// 设置坐标类型
			option.setCoorType("bd09ll");
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);  
			// Requests a new fix about every 1500 ms while the client runs.
			option.setScanSpan(1500);      
			cLocationClient.setLocOption(option);  
			cLocationClient.registerLocationListener(new MyLocationListener());    //注册监听函数  
			cLocationClient.start();	    
		}
	}
	
	/**
	 * Receives fixes from the location client and publishes them to pLocation, mCurrentLatLon and
	 * the registered listener.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix is dropped if either coordinate is exactly zero or the latitude prints as
			// 4.9E-324; dropped fixes leave the previous location unchanged and notify no one.
			if ((location.getLatitude() != 0.0) && (location.getLongitude() != 0.0)
					&& !"4.9E-324".equals(""+location.getLatitude())) {
				// 设置当前定位属性
				if(pLocation==null) {
					pLocation = new PLocation();
				}
				pLocation.setLatitude(location.getLatitude());
				pLocation.setLongitude(location.getLongitude());
				pLocation.setAccuracy(location.getRadius());
				pLocation.setSpeed(location.getSpeed());
				pLocation.setAddr(location.getAddrStr());
				pLocation.setCountry(location.getCountry());
				pLocation.setProvince(location.getProvince());
				pLocation.setCity(location.getCity());
				pLocation.setDistrict(location.getDistrict());
				pLocation.setStreet(location.getStreet());
				// The stored zoom level goes out with each fix so listeners can center the map at
				// the saved scale.
				pLocation.setZoomLevel(ConfigInfo.nMapLevel);
				
				mCurrentLatLon.nLat = location.getLatitude();
				mCurrentLatLon.nLon = location.getLongitude();
				if (mLocation!=null) {				
					mLocation.onLocation(pLocation);
				}
			}
		}
	}
	
	/**
	 * Name of the city whose progress getState last read; getDownloadName returns it.
	 */
	private String sDownName = "";
	/**
	 * Relays SDK download-state events unchanged; they are lost if no listener is set.
	 */
	MKOfflineMapListener offlineListener = new MKOfflineMapListener() {
		/*************************************************************************************************
		 *
		 * 函数:onGetOfflineMapState
		 * 功能:离线地图下载状态
		 * 参数:type-下载类型,state-状态
		 * 返回:空
		 *
		 *************************************************************************************************/
		@Override
		public void onGetOfflineMapState(int type, int state) {
			if (mListener!=null) {				
				mListener.onGetOfflineMapState(type, state);
			}
		}
	};
	
	@Override
	public PLocation getCurrentLocEx(){
		return pLocation;
	}

	@Override
	public void onMoveMap(double Lat, double Lon, float zoom) {
		// Only the position is used; the reverse-geocode result reaches searchListener, which
		// starts downloading that point's city map.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(Lat, Lon)));
	}

	@Override
	public void onStartDownMap(int nCity) {
		mOffline.start(nCity);
		if (mListener!=null) {
			// Sends a (0, 0) state event right away so the listener can react before the SDK
			// reports progress.
			mListener.onGetOfflineMapState(0, 0);
		}
	}
	
	/*************************************************************************************************
	 *
	 * 函数:onPauseDownMap
	 * 功能:暂停下载离线地图
	 * 参数:nCity-地图id
	 * 返回:空
	 *
	 *************************************************************************************************/
	@Override
	public void onPauseDownMap(int nCity) {
		mOffline.pause(nCity);
	}
	
	/*************************************************************************************************
	 *
	 * 函数:onStopDownMap
	 * 功能:不做任何处理
	 * 参数:nCity-地图id
	 * 返回:空
	 *
	 *************************************************************************************************/
	@Override
	public void onStopDownMap(int nCity) {
	}
	
	/*************************************************************************************************
	* 函数:onRemoveDownMap
	* 功能:移除已下载到离线地图
	* 参数:nCity-地图id
	* 返回:空
	* 
	*************************************************************************************************/
	@Override
	public void onRemoveDownMap(int nCity) {
		mOffline.remove(nCity);		
	}


	/******************************************************************************************************
	* 函数:getDownMapList
	* 功能:离线地图下载列表
	* 参数:空
	* 返回:MapDownInfo集合
	* 
	******************************************************************************************************/
	@Override
	public ArrayList<MapDownInfo> getDownMapList() {
		// Downloaded maps are added first and downloadable cities after them, so the list is
		// ordered by state.
		ArrayList<MapDownInfo> sList = new ArrayList<MapDownInfo>();
		ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
		if (localMapList!=null) {
			for (int i=0;i<localMapList.size();i++){
				MapDownInfo mapdata= new MapDownInfo();
				MKOLUpdateElement mapinfo = localMapList.get(i);
				// getNameById returns null for IDs with no entry, and then only the SDK's city
				// name is shown.
				String sEn = getNameById(mapinfo.cityID);  // 如果有英文名，则显示英文
				if (sEn!=null)
					mapdata.sName=mapinfo.cityName + "(" + sEn + ")";
				else
					mapdata.sName=mapinfo.cityName;
				mapdata.nDownLoadId=mapinfo.cityID;
				mapdata.nSize=mapinfo.size;
				// A local record of size zero is deleted from the offline store and left out of
				// the list, so each call also prunes such entries.
				if (mapdata.nSize==0) {
					mOffline.remove(mapinfo.cityID);
					Log.i(TAG, "name = " + mapinfo.cityName + ",id = " + mapinfo.cityID);
				}
				else {
					mapdata.eDownLoadState=EMapDownLoad.downloaded;
					mapdata.bClick=false;
					sList.add(mapdata);
				}				
			}
		}
		//获取可下载的离线城市列表
		ArrayList<MKOLSearchRecord> mapList = mOffline.getOfflineCityList();
		if (mapList!=null) {
			for (int i = 0; i < mapList.size(); i++) {
				MKOLSearchRecord s = mapList.get(i);
				MapDownInfo mapdata= new MapDownInfo();
				String sEn = getNameById(s.cityID);  // 如果有英文名，则显示英文
				if (sEn!=null)
					mapdata.sName=s.cityName + "(" + sEn + ")";
				else
					mapdata.sName=s.cityName;
				mapdata.nDownLoadId=s.cityID;
				mapdata.nSize=s.dataSize;
				// Cities from the SDK's available list are marked undefined; only the first loop
				// marks entries as downloaded.
				mapdata.eDownLoadState=EMapDownLoad.undefined;
				mapdata.bClick=false;
				sList.add(mapdata);
				Log.i(TAG, "name = " + s.cityName + ",id = " + s.cityID);
			}
		}
		Log.i(TAG, "size2 = " + sList.size());
		return sList;
	}

	@Override
	public void setOfflineMapListener(MapManager.OfflineMapListener listener) {
		mListener = listener;
	}
	
	/******************************************************************************************************
	* 函数:getState
	* 功能:获取下载状态
	* 参数:nType-类型,nCity-地图id
	* 返回:下载进度,无则-1
	* 
	******************************************************************************************************/
	@Override
	public int getState(int nType,int nCity) {
		// Only type 0 is looked up; any other type, or a city with no local record, gives -1.
		if (nType==0) {
			MKOLUpdateElement mkl = mOffline.getUpdateInfo(nCity);
			if (mkl!=null){
				// Saves the name as a side effect, so getDownloadName reflects the last city whose
				// progress was read.
				sDownName = mkl.cityName;
				return mkl.ratio;
			}
		}
		return -1;
	}

	@Override
	public String getDownloadName() {
		return sDownName;
	}

	@Override
	public void setLocationListener(MapManager.ILocation l) {
		mLocation = l;
		Log.i("BaiduMapManager", "sonar baidu loc "+mLocation
				+",pLocation="+pLocation);
		// Replays the cached fix at once, so a listener registered after the first callback still
		// gets a position.
		if (pLocation!=null) {			
			mLocation.onLocation(pLocation);
		}
	}

	/**
	 * Indexed by 21 minus the zoom level: levels 21 to 15 read in metres, levels 14 to 3 in
	 * kilometres.
	 */
	private static final String[] SCALE_DESCS = {
		"5", "10", "20", "50", "100", "200", "500",		// level:21,20,19,18,17,16,15
		"1", "2", "5", "10", "20", "25", "50", "100", "200", "500",	// level:14,13,12,11,10,9,8,7,6,5
		"1000", "2000"		// level:4,3
	};
	@Override
	public String getMapLevelText(int nLevel) {
		String sFmt="";
		// For example level 16 gives index 5 and "200 m", level 14 gives index 7 and "1 km", level
		// 3 gives index 18 and "2000 km".
		int nIdx=21-nLevel;
		try {			
			String sM=LanguageMg.getOb().getResources().getString(R.string.m);
			String sKm=sM;
			if (nLevel<15)
				sKm = LanguageMg.getOb().getResources().getString(R.string.km);
			// A level above 21 or below 3 makes the index fall outside the table; the exception is
			// caught and an empty string is returned.
			sFmt=SCALE_DESCS[nIdx] + " " + sKm;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sFmt;
	}

	@Override
	public void onReset() {
		cLocationClient.restart();
	}
	
	@Override
	public void onExit() {
		if (mOffline!=null){			
			// The offline handle is destroyed and set to null first, which also keeps a second
			// onExit call from acting again.
			mOffline.destroy();
			mOffline=null;
			cLocationClient.stop();
			mSearch.destroy();
		}
	}

	@Override
	public PLatLon getCurrentLoc() {
		// Makes sure a zero-filled object is returned even before initMap or the first fix.
		if (mCurrentLatLon==null)
			mCurrentLatLon=new PLatLon();
		return mCurrentLatLon;
	}

	@Override
	public boolean isDownMap() {
		boolean bRet=false;
		if (mOffline!=null){
			// True as soon as any local record exists, including zero-size ones that
			// getDownMapList has not pruned yet.
			ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
			if (localMapList!=null&&localMapList.size()>0){
				bRet = true;
			}
		}
		return bRet;
	}

	/******************************************************************************************************
	* 函数:getNameById
	* 功能:据ID获取英文城市名称
	* 参数:nId-ID值
	* 返回:名称,无则null
	* 
	******************************************************************************************************/
	private String getNameById(int nId){
		// Sends the ID to one of three tables by range; for example 54003 falls in 40000 to 69999
		// and returns "U.S.A", while 100065 goes to the last table.
		if (nId<40000)
			return getNameById2(nId);
		else if (nId<70000)
			return getNameById4(nId);			
		else 
			return getNameById7(nId);			
	}
	
	/******************************************************************************************************
	* 函数:getNameById2
	* 功能:小于40000的城市Id
	* 参数:nId-ID值
	* 返回:名称,无则null
	* 
	******************************************************************************************************/
	private String getNameById2(int nId){		
		String sName=null;
		switch (nId) {
		case 1:
			sName="Global basic map";
			break;
		case 20001:
			sName="Singapore";
			break;
		case 20500:
			sName="ไทย";
			break;
		case 26000:
			sName="日本";
			break;
		case 30000:
			sName="한국";
			break;
		case 31000:
			sName="Australia";
			break;
		case 31020:
			sName="brunei";
			break;
		case 31030:
			sName="Indonesia";
			break;
		case 31080:
			sName="India";
			break;
		case 31130:
			sName="Sri lanka";
			break;
		case 31190:
			sName="Malaysia";
			break;
		case 31220:
			sName="Nepal";
			break;
		case 31230:
			sName="New Zealand";
			break;
		case 31260:
			sName="Philippines";
			break;
		case 32370:
			sName="Việt nam";
			break;
		case 39509:
			sName="Ecuador";
			break;
		case 39584:
			sName="Suriname";
			break;
		case 39797:
			sName="Brazil";
			break;
		case 39874:
			sName="Argentina";
			break;
		case 39949:
			sName="Venezuela";
			break;
		}
		return sName;
	}

	/******************************************************************************************************
	* 函数:getNameById4
	* 功能:40000到69999的城市Id
	* 参数:nId-ID值
	* 返回:名称,无则null
	* 
	******************************************************************************************************/
	private String getNameById4(int nId){		
		String sName=null;
		switch (nId) {
		case 40026:
			sName="French Guiana";
			break;
		case 40228:
			sName="Chile";
			break;
		case 40382:
			sName="Colombia";
			break;
		case 40465:
			sName="Peru";
			break;
		case 40540:
			sName="Guyana";
			break;
		case 40717:
			sName="Bolivia";
			break;
		case 40879:
			sName="Paraguay";
			break;
		case 49841:
			sName="La France";
			break;
		case 49987:
			sName="Italia";
			break;
		case 50292:
			sName="Belgium";
			break;
		case 50466:
			sName="Switzerland";
			break;
		case 50664:
			sName="Deutschland";
			break;
		case 51270:
			sName="España";
			break;
		case 51441:
			sName="Britain";
			break;
		case 51933:
			sName="espanha";
			break;
		case 54003:
			sName="U.S.A";
			break;
		case 54015:
			sName="Canada";
			break;
		case 54021:
			sName="panama";
			break;
		case 54025:
			sName="Mexico";
			break;
		case 54028:
			sName="Puerto Rico";
			break;
		case 54032:
			sName="Nicaragua";
			break;
		case 54039:
			sName="Cuba";
			break;
		}
		return sName;
	}

	/******************************************************************************************************
	* 函数:getNameById7
	* 功能:大于等于70000的城市Id
	* 参数:nId-ID值
	* 返回:名称,无则null
	* 
	******************************************************************************************************/
	private String getNameById7(int nId){		
		String sName=null;
		switch (nId) {
		case 70011:
			sName="In Cambodia";
			break;
		case 70012:
			sName="Laos";
			break;
		case 70014:
			sName="myanmar";
			break;
		case 70031:
			sName="Serbia";
			break;
		case 70034:
			sName="Россия";
			break;
		case 70052:
			sName="Morocco";
			break;
		case 70063:
			sName="Israel";
			break;
		case 70087:
			sName="South Africa";
			break;
		case 70090:
			sName="Mauritius";
			break;
		case 70100:
			sName="UAE";
			break;
		case 70102:
			sName="Egypt";
			break;
		case 100065:
			sName="Uruguay";
			break;
		}
		return sName;
	}

	@Override
	public void onWxShare(PLatLon pLatLon) {
		Log.i(TAG, "sonar wx lat=" + pLatLon.nLat
				+",lon=" + pLatLon.nLon);
		// Each share makes its own GeoCoder, separate from mSearch, whose listener starts map
		// downloads.
		LatLng pt = new LatLng(pLatLon.nLat, pLatLon.nLon);
		mCoder = GeoCoder.newInstance();
		mCoder.setOnGetGeoCodeResultListener(shareCoderListener);
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		
		option.location(pt);
		boolean rc=mCoder.reverseGeoCode(option);
		// If the request could not be issued, no callback will come, so the coder is freed here
		// and the failure notice is sent at once.
		if (!rc) {
			mCoder.destroy();
			UINotice.getOb().sendNotice("wx_share_fail",0);
			return;
		}
		// The share search is created after the reverse request has been issued. shareCoderListener
		// uses it when the result comes back.
		mShareUrlSearch = ShareUrlSearch.newInstance();
		mShareUrlSearch.setOnGetShareUrlResultListener(shareUrlListener);
		Log.i(TAG, "sonar rc=" + rc);
	}
	
	private GeoCoder mCoder;
	/**
	 * Second step of sharing: picks the first POI near the shared point and asks for its detail
	 * share URL.
	 */
	OnGetGeoCoderResultListener shareCoderListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// Forward geocoding is not used for sharing; its result is only logged.
			Log.i(TAG,"sonar status="+result.status);
		}
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			List<PoiInfo> list = result.getPoiList();
			// The per-share geocoder is destroyed in the callback whether or not any POIs were
			// returned; with no POI the share search is destroyed too.
			mCoder.destroy();
			if (list==null||list.size()==0) {
				mShareUrlSearch.destroy();
				UINotice.getOb().sendNotice("wx_share_fail",0);
				return;
			}
			Log.i(TAG,"sonar poi size="+list.size());
			// Only the first POI is used; its uid is what the share-URL request needs.
			PoiInfo info = list.get(0);
			/** 创建 PoiDetailShareURLOption 对象*/
			PoiDetailShareURLOption poiOption = new PoiDetailShareURLOption();     
			          
			/**设置 poiUid，其中 poiUid 通过POI检索服务（GeoCoder）获得*/
			poiOption.poiUid (info.uid);     
			Log.i(TAG, "sonar address="+info.address);
			/**发起请求***/
			mShareUrlSearch.requestPoiDetailShareUrl(poiOption); 
		}
	};

	OnGetGeoCoderResultListener searchListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			Log.i(TAG, "onGetGeoCodeResult ...");
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// The city code from the reverse geocode of the map center is used as the offline
			// download ID.
			Log.i(TAG, "onGetReverseGeoCodeResult ..." + result.getAddress() + "," + result.getCityCode());
			onStartDownMap(result.getCityCode());
		}
	};

	/**
	 * Created per share in onWxShare and destroyed either when no POI is found or when the URL
	 * result arrives.
	 */
	private ShareUrlSearch mShareUrlSearch;
	
	OnGetShareUrlResultListener shareUrlListener = new OnGetShareUrlResultListener() {
		@Override
		public void onGetLocationShareUrlResult(ShareUrlResult result) {		
		}
		
		@Override
		public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {
			// Destroyed before the result is checked, so the search is released on both success
			// and failure.
			mShareUrlSearch.destroy();
			// 短串内容String 
			String shareUrl = result.getUrl();			
			if(shareUrl==null||shareUrl.equals("")){
				UINotice.getOb().sendNotice("wx_share_fail",0);
				return;
			}
			Log.i(TAG, "sonar url="+shareUrl);
			// A non-empty URL is handed to WXShareTools; a null or empty one sends the same
			// failure notice as the earlier steps.
			WXShareTools.getOb().sendResp(shareUrl);
		}
		
		@Override
		public void onGetRouteShareUrlResult(ShareUrlResult result) {
		}
	};
	
}
