/*
 * Implements the map backend on the Google Maps SDK, mainly by supplying the device location.
 * initMap sets up the SDK, checks Google Play services, restores the saved zoom level and
 * registers this object with the platform LocationManager. Each fix then arrives in
 * onLocationChanged, which converts it through MapManager, stores it in a reused PLocation and in
 * mCurrentLatLon, and forwards it to the ILocation given to setLocationListener. onExit
 * unregisters the updates, so it belongs after initMap. The offline-map download methods do
 * nothing or return empty, null or zero results.
 */
package com.welvivel.fishfinder.tsbk.map.google;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.maps.MapsInitializer;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.PLocation;
import com.welvivel.fishfinder.tsbk.map.IMap;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;

import java.util.ArrayList;

public class GoogleMapManager extends IMap implements LocationListener {
    private static final String TAG="GoogleMapManager";

    /**
     * Receiver of converted fixes; it can be set before or after the first fix, because
     * setLocationListener replays the last one.
     */
    private MapManager.ILocation mLocation;

    /**
     * Latest converted position, updated in place on every fix, so a caller holding the object
     * from getCurrentLoc sees later positions without calling again.
     */
    private PLatLon mCurrentLatLon;

    private LocationManager locationManager;
    private Criteria criteria;
    private Location location;
    /**
     * One PLocation reused for every fix; it stays null until the first update, and
     * setLocationListener uses that to decide whether to replay.
     */
    private PLocation pLocation;

    @SuppressLint("MissingPermission")
    @Override
    public void initMap() {
        try {
            MapsInitializer.initialize(ContextUtil.getContext());
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ContextUtil.getContext());
            if (result != ConnectionResult.SUCCESS) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, ContextUtil.getCurrentActivity(), 0);
                dialog.show();
            }
            // Zoom level saved under map_level_key, defaulting to 16 when nothing is stored;
            // onLocationChanged copies it into each fix.
            ConfigInfo.nMapLevel = SharePreference.getOb().getFloatConfig("map_level_key", 16.0f);

            mCurrentLatLon=new PLatLon();

            /*init gps*/
            //获取LocationManager
            locationManager = (LocationManager) ContextUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
            //创建一个Criteria对象
            criteria = new Criteria();
            //要求高精度
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            //设置不需要获取海拔方向数据
            criteria.setAltitudeRequired(false);
            //设置不需要获取方位信息
            criteria.setBearingRequired(false);
            //设置允许产生资费
            criteria.setCostAllowed(true);
            //要求低耗电
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            //获取最佳服务对象
            String provider = locationManager.getBestProvider(criteria, true);
            // Without either location permission the method returns here, so no updates are
            // registered and onLocationChanged never runs; mCurrentLatLon already exists, so
            // getCurrentLoc still returns an object.
            if (ActivityCompat.checkSelfPermission(ContextUtil.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ContextUtil.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            location = locationManager.getLastKnownLocation(provider);
            // Updates come at most once every 1000 ms and only after a move of at least 5 metres.
            locationManager.requestLocationUpdates(provider,1000,5.0f,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDownMap() {
        // Returns false only on the very first call and records that in the google_down_hint
        // preference, so every later call, even after a restart, returns true.
        int nDown= SharePreference.getOb().getIntConfig("google_down_hint",0);
        if(nDown==0){
            SharePreference.getOb().setIntConfig("google_down_hint",1);
            return false;
        }
        return true;
    }

    @Override
    public String getDownloadName() {
        return "";
    }

    @Override
    public void setOfflineMapListener(MapManager.OfflineMapListener callback) {

    }

    @Override
    public ArrayList<MapDownInfo> getDownMapList() {
        return null;
    }

    @Override
    public void onStartDownMap(int nCityCode) {
    }

    @Override
    public void onPauseDownMap(int nCityCode) {
    }

    @Override
    public void onStopDownMap(int nCityCode) {
    }

    @Override
    public void onRemoveDownMap(int nCityCode) {
    }

    @Override
    public int getState(int nType,int nCityCode) {
        return 0;
    }

    @Override
    public void onMoveMap(double lat, double lon, float nScale) {

    }

    @Override
    public void onExit() {
        // Guards the case where onExit runs before initMap has fetched the LocationManager.
        if(locationManager!=null){
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onReset() {

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        if(pLocation==null){
            pLocation=new PLocation();
        }
        // Coordinates pass through MapManager before storage, so listeners and getCurrentLoc
        // receive map coordinates rather than raw GPS; accuracy and speed are copied unchanged.
        PLatLon ll=MapManager.getOb().gpsConvertToMap(location.getLatitude(),location.getLongitude());
        pLocation.setLatitude(ll.nLat);
        pLocation.setLongitude(ll.nLon);
        pLocation.setAccuracy(location.getAccuracy());
        pLocation.setSpeed(location.getSpeed());
        pLocation.setZoomLevel(ConfigInfo.nMapLevel);
        mCurrentLatLon.nLat=ll.nLat;
        mCurrentLatLon.nLon=ll.nLon;
        if(mLocation!=null){
            mLocation.onLocation(pLocation);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void setLocationListener(MapManager.ILocation iLocation) {
        mLocation=iLocation;
        // Replays the most recent fix at once, so a listener attached after updates began does not
        // wait for the next move.
        if(pLocation!=null){
            mLocation.onLocation(pLocation);
        }
    }

    @Override
    public PLatLon getCurrentLoc() {
        if(mCurrentLatLon==null){
            mCurrentLatLon=new PLatLon();
        }
        return mCurrentLatLon;
    }

    @Override
    public PLocation getCurrentLocEx() {
        return null;
    }

    @Override
    public void onWxShare(PLatLon ll) {
        // Builds a Google Maps web address centred on the point at zoom 18 with an English
        // interface; for example, lat 30.5 and lon 114.3 give the segment @30.5,114.3,18z, using
        // Java's default double formatting.
        String sUrl="https://www.google.com/maps/@"+ll.nLat+","+ll.nLon+",18z?hl=en";
        Log.i(TAG,"sonar wx google lat="+ll.nLat+",lon="+ll.nLon);
        Log.i(TAG,"sonar wx google url="+sUrl);
        WXShareTools.getOb().sendResp(sUrl);
    }

    @Override
    public String getMapLevelText(int nLevel) {
        // Scale-bar label for a zoom level, where each step up roughly halves the distance (17Km
        // at 4, 9Km at 5, and 4m at the default 16). Levels 20 to 22 share 0.2m, and any level
        // outside 2 to 22 returns this empty text.
        String sText="";

        switch (nLevel){
            case 2:sText="71Km";break;
            case 3:sText="36Km";break;
            case 4:sText="17Km";break;
            case 5:sText="9Km";break;
            case 6:sText="4Km";break;
            case 7:sText="2Km";break;
            case 8:sText="1.1Km";break;
            case 9:sText="549m";break;
            case 10:sText="278m";break;
            case 11:sText="139m";break;
            case 12:sText="69m";break;
            case 13:sText="35m";break;
            case 14:sText="17m";break;
            case 15:sText="8m";break;
            case 16:sText="4m";break;
            case 17:sText="2m";break;
            case 18:sText="1m";break;
            case 19:sText="0.5m";break;
            case 20:
            case 21:
            case 22:sText="0.2m";break;
        }
        return sText;
    }

}
