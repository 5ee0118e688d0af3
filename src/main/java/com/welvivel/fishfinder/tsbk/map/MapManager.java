/*
 * Gives the app one shared entry point to its map layer. initMap reads the stored map-source
 * preference, sets the global ConfigInfo.eMapType and builds either a Baidu or a Google IMap
 * implementation, and most later calls are forwarded to it. Coordinate helpers convert between GPS
 * and map coordinates: for Baidu they use the SDK converter plus a static ratio, and otherwise a
 * polynomial offset inside a lat/lon box. The last known location is saved to, and rebuilt from, a
 * semicolon-separated preference string, while geometry helpers measure great-circle kilometres
 * and classify a point against a segment. initMap must run before the forwarding calls, and onExit
 * releases the provider so the next initMap builds a new one.
 */
package com.welvivel.fishfinder.tsbk.map;

import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welvivel.fishfinder.info.BaiduMapInfo;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.GoogleMapInfo;
import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.info.MapInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.PLocation;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.map.baidu.BaiduMapManager;
import com.welvivel.fishfinder.tsbk.map.google.GoogleMapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import java.util.ArrayList;

public class MapManager {
    private static final String TAG = "MapManager";
    /**
     * Created lazily by getOb and reused afterward; nothing here clears it, so the mMap and
     * mMapInfo it holds last until onExit.
     */
    private static MapManager instance = null;
    /**
     * Active provider chosen in initMap; it is null before the first initMap and after onExit,
     * which is why the methods from onMoveMap downward check it before forwarding.
     */
    private IMap mMap;
    /**
     * In metres, which is why GetDistance divides by 1000 to return kilometres.
     */
    private final double EARTH_RADIUS = 6378137;//赤道半径

    /**
     * Created once by initMap, which fills bd or gl only when it also creates the matching
     * provider.
     */
    public MapInfo mMapInfo;

    /**
     * Returns the single shared instance, creating it on first use.
     */
    public static MapManager getOb(){
        if(instance == null){
            instance = new MapManager();
        }
        return instance;
    }

    public void initMap(){
        // A stored value of 0, which is also the default when nothing is stored, selects Baidu,
        // and any other value selects Google. The choice goes into the global ConfigInfo.eMapType,
        // which every conversion method here reads.
        if(SharePreference.getOb().getIntConfig("map_source_key",0) == 0){
            ConfigInfo.eMapType = EMapType.baidu;
        }
        else{
            ConfigInfo.eMapType = EMapType.google;
        }

        if(mMapInfo == null){
            mMapInfo = new MapInfo();
        }
        // A provider is built only when none exists. Calling initMap again after the preference
        // changes therefore switches eMapType for the conversions but keeps the old mMap until
        // onExit sets it to null.
        if(ConfigInfo.eMapType == EMapType.baidu){
            if(mMap == null){
                mMapInfo.bd = new BaiduMapInfo();
                mMap = new BaiduMapManager();
                mMap.initMap();
            }
        }
        else{
            if(mMap == null){
                mMapInfo.gl = new GoogleMapInfo();
                mMap = new GoogleMapManager();
                mMap.initMap();
            }
        }
    }

    /**
     * Handed through to the provider by setOfflineMapListener; the provider implementations define
     * what nType and nState mean.
     */
    public interface OfflineMapListener{
        public void onGetOfflineMapState(int nType,int nState);
    }

    // GPS 坐标与百度坐标的比例，首次转换时记录，用于反向换算
    private static double nGpsBdLat = 1;
    /**
     * Static, so the ratio is shared by every instance; set together with nGpsBdLat and read by
     * both mapConvertToGps overloads.
     */
    private static double nGpsbdLon = 1;

    /**
     * GPS 坐标转为地图坐标：百度地图用 CoordinateConverter 转换，其他地图在中国境内做偏移
     * @param info GPS 坐标
     * @return 地图坐标
     */
    private PLatLon gpsConvertToMap(PLatLon info) {
        // For Baidu the SDK converter does the work and the ratio may be captured. For any other
        // type, a point outside the OutOfChina box comes back as the same object, and a point
        // inside gets an offset computed relative to longitude 105 and latitude 35.
        if(ConfigInfo.eMapType == EMapType.baidu){
            CoordinateConverter converter= new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            // 待转换坐标
            converter.coord(new com.baidu.mapapi.model.LatLng(info.nLat, info.nLon));
            com.baidu.mapapi.model.LatLng desLatLng = converter.convert();

            // The ratio is recorded only on the first Baidu conversion, while it still holds its
            // initial 1, and mapConvertToGps reuses it for every later point. For example, 30.0
            // GPS over 30.003 Baidu gives about 0.9999. A point that exactly produces a ratio of 1
            // leaves it open for the next call to record.
            if(nGpsBdLat == 1){
                nGpsBdLat =  info.nLat / desLatLng.latitude;
                nGpsbdLon =  info.nLon / desLatLng.longitude;
            }
            return new PLatLon(desLatLng.latitude, desLatLng.longitude);
        }
        else{
            if(OutOfChina(info.nLat, info.nLon)) {
                return info;
            } else {
                // transformLat and transformLon take the longitude offset first and the latitude
                // offset second, and they return raw offsets that the next lines scale into
                // degrees.
                double dLat = transformLat(info.nLon - 105.0, info.nLat - 35.0);
                double dLon = transformLon(info.nLon - 105.0, info.nLat - 35.0);
                double radLat = info.nLat / 180.0 * Math.PI;
                // magic and sqrtMagic form a latitude-dependent factor. dLat is divided by a term
                // proportional to magic to the power -1.5, and dLon by one that also shrinks with
                // cos(radLat), so the longitude shift grows at higher latitudes.
                double magic = Math.sin(radLat);
                magic = 1 - 0.006693421622965943 * magic * magic;
                double sqrtMagic = Math.sqrt(magic);
                dLat = (dLat * 180.0) / ((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic) * Math.PI);
                dLon = (dLon * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
                double mgLat = info.nLat + dLat;
                double mgLon = info.nLon + dLon;
                return new PLatLon(mgLat, mgLon);
            }
        }
    }

    /**
     * GPS 坐标转为地图坐标
     * @param gpsLat GPS 纬度
     * @param gpsLon GPS 经度
     * @return 地图坐标
     */
    public PLatLon gpsConvertToMap(double gpsLat,double gpsLon) {
        // Same conversion as the PLatLon overload, but it takes raw doubles and returns a new
        // PLatLon even outside the box. getLocInfo uses it to turn a stored point back into map
        // coordinates.
        if(ConfigInfo.eMapType == EMapType.baidu){
            CoordinateConverter converter= new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            // 待转换坐标
            converter.coord(new com.baidu.mapapi.model.LatLng(gpsLat,gpsLon));
            com.baidu.mapapi.model.LatLng desLatLng = converter.convert();

            // Both forward overloads share this capture, so whichever one runs first under Baidu
            // fixes the ratio that both mapConvertToGps overloads use.
            if(nGpsBdLat == 1){
                nGpsBdLat =  gpsLat / desLatLng.latitude;
                nGpsbdLon =  gpsLon / desLatLng.longitude;
            }
            return new PLatLon(desLatLng.latitude, desLatLng.longitude);
        }
        else{
            if(OutOfChina(gpsLat,gpsLon)) {
                return new PLatLon(gpsLat,gpsLon);
            } else {
                double dLat = transformLat(gpsLon - 105.0, gpsLat - 35.0);
                double dLon = transformLon(gpsLon - 105.0, gpsLat - 35.0);
                double radLat = gpsLat / 180.0 * Math.PI;
                double magic = Math.sin(radLat);
                magic = 1 - 0.006693421622965943 * magic * magic;
                double sqrtMagic = Math.sqrt(magic);
                dLat = (dLat * 180.0) / ((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic) * Math.PI);
                dLon = (dLon * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
                double mgLat = gpsLat + dLat;
                double mgLon = gpsLon + dLon;
                return new PLatLon(mgLat, mgLon);
            }
        }
    }

    /**
     * 地图坐标换回 GPS 坐标
     * @param info 地图坐标
     * @return GPS 坐标
     */
    public PLatLon mapConvertToGps(PLatLon info) {
        // For Baidu the inverse is a plain scaling by the recorded ratios; for example, a map
        // latitude of 30.003 times a ratio of about 0.9999 gives about 30.0. Before any forward
        // conversion both ratios are still 1, so the values come back unchanged.
        if(ConfigInfo.eMapType == EMapType.baidu){
            // A zero ratio would turn every result into 0, so it is reset to 1. This writes the
            // shared static, so later calls also see 1.
            if(nGpsBdLat == 0){
                nGpsBdLat = 1;
            }
            if(nGpsbdLon == 0){
                nGpsbdLon = 1;
            }
            double lat = info.nLat * nGpsBdLat;
            double lon = info.nLon * nGpsbdLon;
            return new PLatLon(lat,lon);
        }
        else{
            if(OutOfChina(info.nLat,info.nLon)) {
                return info;
            }
            // The offset is evaluated at the map point, because the GPS point is not known, and
            // then subtracted, since 2*lat minus (lat+dlat) equals lat minus dlat. The result
            // therefore approximates the forward conversion's input rather than inverting it
            // exactly.
            double dlat = transformLat(info.nLon - 105.0, info.nLat - 35.0);
            double dlng = transformLon(info.nLon - 105.0, info.nLat - 35.0);
            double radLat = info.nLat / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - 0.006693421622965943 * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dlat = (dlat * 180.0) / ((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic) * Math.PI);
            dlng = (dlng * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
            double lat = info.nLat + dlat;
            double lng = info.nLon + dlng;
            double newLng = 2 * info.nLon - lng;
            double newLat = 2 * info.nLat - lat;
            return new PLatLon(newLat,newLng);
        }
    }

    /**
     * Double-argument form with the same Baidu scaling and offset subtraction; saveLocInfo calls
     * it to convert non-Baidu locations before storing them. Unlike the PLatLon overload, it
     * returns a new PLatLon outside the box.
     */
    public PLatLon mapConvertToGps(double lat,double lng) {
        if(ConfigInfo.eMapType == EMapType.baidu){
            if(nGpsBdLat == 0){
                nGpsBdLat = 1;
            }
            if(nGpsbdLon == 0){
                nGpsbdLon = 1;
            }
            double desLat = nGpsBdLat * lat;
            double desLon = nGpsbdLon * lng;
            return new PLatLon(desLat,desLon);
        }
        else{
            if(OutOfChina(lat,lng)) {
                return new PLatLon(lat,lng);
            }
            double dlat = transformLat(lng - 105.0, lat - 35.0);
            double dlng = transformLon(lng - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - 0.006693421622965943 * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dlat = (dlat * 180.0) / ((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic) * Math.PI);
            dlng = (dlng * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
            double mgLat = lat + dlat;
            double mgLng = lng + dlng;
            double gpsLng = 2 * lng - mgLng;
            double gpsLat = 2 * lat - mgLat;
            return new PLatLon(gpsLat,gpsLng);
        }

    }

    /**
     * True only when the point lies outside a fixed latitude/longitude rectangle; the comparisons
     * are strict, so a point exactly on an edge counts as inside and gets the offset.
     */
    private boolean OutOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 ||
                lat < 0.8293 || lat > 55.8271;
    }

    /**
     * x is the longitude offset from 105 and y the latitude offset from 35, both in degrees. At x
     * = y = 0 every sine and the square-root term are 0, so the result is -100.
     */
    private double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y
                + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math
                .sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y
                * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat with the same argument order; its periodic terms use x
     * where the later terms of transformLat use y. At x = y = 0 it returns 300.
     */
    private double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x
                + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math
                .sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x
                / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * downMap through getDownloadName forward to mMap with no null check, so they are only usable
     * between initMap and onExit.
     */
    public void downMap(int nIndex) {
        mMap.onStartDownMap(nIndex);
    }

    public void removeMap(int nIndex){
        mMap.onRemoveDownMap(nIndex);
    }

    public void pauseMap(int nIndex){
        mMap.onPauseDownMap(nIndex);
    }

    public void stopMap(int nIndex){
        mMap.onStopDownMap(nIndex);
    }

    public void setLocationListener(ILocation listener){
        mMap.setLocationListener(listener);
    }

    public ArrayList<MapDownInfo> getDownMapList(){
        return mMap.getDownMapList();
    }

    public void setOfflineMapListener(OfflineMapListener listener){
        mMap.setOfflineMapListener(listener);
    }

    public int getState(int nType,int nCityId){
        return mMap.getState(nType,nCityId);
    }

    public String getDownloadName(){
        return mMap.getDownloadName();
    }

    public void saveLocInfo(PLocation loc){
        if(loc == null){
            return;
        }
        // Skips a fix whose latitude or longitude is exactly 0, or whose latitude prints as
        // 4.9E-324, the string form of Double.MIN_VALUE. Such values never overwrite the saved
        // location.
        if(loc.getLatitude() == 0 || loc.getLongitude() == 0 || "4.9E-324".equals(""+loc.getLatitude())){
            return;
        }
        StringBuffer sb = new StringBuffer();
        // The stored string always holds GPS-side coordinates. Baidu locations are written as they
        // come, and other map types are passed through mapConvertToGps before saving. getLocInfo
        // undoes this with the matching conversion.
        if(ConfigInfo.eMapType == EMapType.baidu){
            sb.append(loc.getLatitude() + ";");
            sb.append(loc.getLongitude() + ";");
        }
        else{
            PLatLon latlon = mapConvertToGps(loc.getLatitude(),loc.getLongitude());
            sb.append(latlon.nLat + ";");
            sb.append(latlon.nLon + ";");
        }
        // Eleven values are written in a fixed order, which getLocInfo reads back by index 0 to
        // 10. A null text field is written as the word null and read back as that text, and a ;
        // inside any text field shifts every later index.
        sb.append(loc.getAccuracy() + ";")
                .append(loc.getSpeed() + ";")
                .append(loc.getAddr() + ";")
                .append(loc.getCountry() + ";")
                .append(loc.getProvince() + ";")
                .append(loc.getCity() + ";")
                .append(loc.getDistrict() + ";")
                .append(loc.getStreet() + ";")
                .append(loc.getZoomLevel());
        // Also stores the global ConfigInfo.nMapLevel under its own key, separate from the zoom
        // level inside the string.
        SharePreference.getOb().setStringConfig("map_current_latlon",sb.toString());
        SharePreference.getOb().setFloatConfig("map_level_key",ConfigInfo.nMapLevel);
    }

    public PLocation getLocInfo(){
        PLocation loc = null;
        // A missing or empty preference returns null, so callers must handle the case where no
        // location was ever saved.
        String sLatlon = SharePreference.getOb().getStringConfig("map_current_latlon","");
        if(sLatlon == null || sLatlon.equals("")){
            return loc;
        }
        loc = new PLocation();
        String[] sInfo = sLatlon.split(";");
        try{
            loc = new PLocation();
            // Non-Baidu values pass through gpsConvertToMap, reversing the mapConvertToGps applied
            // on save, while Baidu values are used as stored. The branch follows the current
            // eMapType, not the type that was active when the string was saved.
            if(ConfigInfo.eMapType == EMapType.baidu){
                loc.setLatitude(Double.valueOf(sInfo[0]));
                loc.setLongitude(Double.valueOf(sInfo[1]));
            }
            else{
                PLatLon latlon = gpsConvertToMap(Double.valueOf(sInfo[0]),Double.valueOf(sInfo[1]));
                loc.setLatitude(latlon.nLat);
                loc.setLongitude(latlon.nLon);
            }

            loc.setAccuracy(Float.valueOf(sInfo[2]));
            loc.setSpeed(Float.valueOf(sInfo[3]));
            loc.setAddr(sInfo[4]);
            loc.setCountry(sInfo[5]);
            loc.setProvince(sInfo[6]);
            loc.setCity(sInfo[7]);
            loc.setDistrict(sInfo[8]);
            loc.setStreet(sInfo[9]);
            loc.setZoomLevel(Float.valueOf(sInfo[10]));
        }
        catch (Exception e){
            // Any parse error, or a string with fewer than eleven fields, discards the partly
            // filled object and returns null.
            loc = null;
            e.printStackTrace();
        }
        return loc;
    }

    /**
     * From here down, the forwarding methods tolerate a null mMap and return a neutral result
     * instead: nothing, an empty string, null or false.
     */
    public void onMoveMap(double latitude, double longitude, float level){
        if(mMap != null){
            mMap.onMoveMap(latitude,longitude,level);
        }
    }

    /**
     * Clears mMap so the next initMap builds a fresh provider from the current preference;
     * mMapInfo and the static ratios are kept.
     */
    public void onExit(){
        if(mMap != null){
            mMap.onExit();
            mMap = null;
        }
    }

    public String getMapLevelText(int nLevel){
        if(mMap == null){
            return "";
        }
        return mMap.getMapLevelText(nLevel);
    }

    public PLatLon getCurrentLoc(){
        if(mMap == null){
            return null;
        }
        return mMap.getCurrentLoc();
    }

    public PLocation getCurrentLocEx(){
        if(mMap == null){
            return null;
        }
        return mMap.getCurrentLocEx();
    }

    public boolean getDownMap(){
        if(mMap != null){
            return mMap.isDownMap();
        }
        return false;
    }

    public void onWxShare(PLatLon latlon){
        if(mMap != null){
            mMap.onWxShare(latlon);
        }
    }

    public boolean isProviderEnabled(){
        // Reports only whether the GPS provider is enabled, using the application context from
        // ContextUtil.
        LocationManager locationManager = (LocationManager)ContextUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Treats latitude as x and longitude as y, so dMaxDistance is in degrees. It returns 2 when
     * the point's distance from the start matches the end's within 0.5 m. It returns 0 when the
     * point is farther than dMaxDistance from the line or projects strictly between the endpoints.
     * It returns 1 when the point lies near the line beyond either endpoint, or when an exception
     * occurs.
     */
    public int overLine(LatLng latlonStart, LatLng latlonEnd, LatLng latlon, double dMaxDistance){
        try{
            double nMax = 0.5; //米
            double nDis = GetDistance(latlonStart.latitude,latlonStart.longitude,latlonEnd.latitude,latlonEnd.longitude);
            double nA = GetDistance(latlonStart.latitude,latlonStart.longitude,latlon.latitude,latlon.longitude);
            // GetDistance returns kilometres, so multiplying by 1000 compares in metres; for
            // example, start-to-end 1.2000 km and start-to-point 1.2003 km differ by 0.3 m, which
            // is under 0.5, giving 2.
            if((Math.abs(nA - nDis) * 1000 ) < nMax){
                // 点与终点到起点的距离几乎相同
                return 2;
            }
            else{
                double p = 0.0;
                double q = 0.0;
                double r = 0.0;
                /** 情况1 **/
                if (latlonStart.latitude == latlonEnd.latitude) {
                    p = 1.0;
                    q = 0.0;
                    r = -latlonStart.latitude;
                }
                /** 情况2 **/
                else if (latlonStart.longitude == latlonEnd.longitude) {
                    p = 0.0;
                    q = 1.0;
                    r = -latlonStart.longitude;
                }
                /** 情况3 **/
                else {
                    p = latlonStart.longitude - latlonEnd.longitude;
                    q = latlonEnd.latitude - latlonStart.latitude;
                    r = latlonStart.latitude * latlonEnd.longitude - latlonEnd.latitude * latlonStart.longitude;
                }

                double nTemp = p * latlon.latitude + q * latlon.longitude + r;
                nTemp *= nTemp;                                 //点到线的距离平方
                nDis = p * p + q * q;                           //线的长度平方
                // Comparing squares avoids a square root: (p*x+q*y+r)^2 divided by (p^2+q^2) is
                // the squared perpendicular distance. nDis now holds that length term, since its
                // kilometre value was needed only for the check above.
                if (nTemp > nDis * dMaxDistance * dMaxDistance) {
                    return 0;
                } else {
                    // 判断点是否在线段两端点之间
                    nA = (latlon.latitude - latlonStart.latitude) * (latlonEnd.latitude - latlonStart.latitude) + (latlon.longitude - latlonStart.longitude) * (latlonEnd.longitude - latlonStart.longitude);
                    // nA and nTemp are dot products from each endpoint toward the point along the
                    // segment; both being positive means the projection falls strictly between the
                    // endpoints.
                    nTemp = (latlon.latitude - latlonEnd.latitude) * (latlonStart.latitude - latlonEnd.latitude) + (latlon.longitude - latlonEnd.longitude) * (latlonStart.longitude - latlonEnd.longitude);
                    if (nA > 0 && nTemp > 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Same test as the LatLng overload, except that a point projecting between the endpoints
     * returns 0 only when it is nearer the start than the end is (dA < dDis) and 1 otherwise.
     */
    public int overLine(PLatLon start, PLatLon endLatLon, PLatLon pointLatlon, double dMaxDistance){
        try{
            double dDis = GetDistance(start.nLat,start.nLon,endLatLon.nLat,endLatLon.nLon);
            double dA = GetDistance(start.nLat,start.nLon,pointLatlon.nLat,pointLatlon.nLon);

            if((Math.abs(dA - dDis) * 1000 ) < 0.5){
                // 点与终点到起点的距离几乎相同
                return 2;
            }
            else {
                double p = 0.0;
                double q = 0.0;
                double r = 0.0;
                /** 情况1 **/
                if (start.nLat == endLatLon.nLat) {
                    p = 1.0;
                    q = 0.0;
                    r = -start.nLat;
                }
                /** 情况2 **/
                else if (start.nLon == endLatLon.nLon) {
                    p = 0.0;
                    q = 1.0;
                    r = -start.nLon;
                }
                /** 情况3 **/
                else {
                    p = start.nLon - endLatLon.nLon;
                    q = endLatLon.nLat - start.nLat;
                    r = start.nLat * endLatLon.nLon - start.nLon * endLatLon.nLat;
                }

                double nTemp = p * pointLatlon.nLat + q * pointLatlon.nLon + r;
                nTemp *= nTemp;                                 //点到线的距离平方
                double dLen = p * p + q * q;                    //线的长度平方
                if (nTemp > dLen * dMaxDistance * dMaxDistance) {
                    return 0;
                } else {
                    // 判断点是否在线段两端点之间
                    double dDotA = (pointLatlon.nLat - start.nLat) * (endLatLon.nLat - start.nLat) +
                            (pointLatlon.nLon - start.nLon) * (endLatLon.nLon - start.nLon);
                    nTemp = (pointLatlon.nLat - endLatLon.nLat) * (start.nLat - endLatLon.nLat) +
                            (pointLatlon.nLon - endLatLon.nLon) * (start.nLon - endLatLon.nLon);
                    // This extra check uses the great-circle kilometres computed at the top, not
                    // the planar line values.
                    if (dDotA > 0 && nTemp > 0) {
                        // 点比终点离起点更近
                        if(dA < dDis){
                            return 0;
                        }
                        else{
                            return 1;
                        }
                    } else {
                        return 1;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 判断点是否与直线构成的范围内
     * @param startLatlon 直线点
     * @param endLatlon 直线点
     * @param latlon 判断点
     * @param nRange 范围
     * @return -1：不在范围内 0：在线段范围内 1：在起点周围 2：在终点周围
     */
    public int rangeOver(Point startLatlon, Point endLatlon, Point latlon,double nRange){
        // Works in integer screen pixels; a negative coordinate on either endpoint returns -1 at
        // once, as does any exception.
        try{
            if(startLatlon.x < 0 || endLatlon.x < 0 || startLatlon.y < 0 || endLatlon.y < 0){
                return -1;
            }
            double a = 0.0;
            double b = 0.0;

            // The endpoint-proximity checks run before the line test, and the start is checked
            // before the end, so a point within nRange of both returns 1.
            a = getTwoPointDis(startLatlon,latlon);
            b = getTwoPointDis(endLatlon,latlon);

            //距离太近直接当目标点在顶点上，不做其他运算
            if(a < nRange){
                return 1;
            }
            else if(b < nRange){
                return 2;
            }

            // Worked example: start (0,0), end (100,0), point (50,5), nRange 10. Then a and b are
            // about 50.2, the equal y values give p=0, q=1, r=0, and dTemp=25 is not above 1*100.
            // Both dot products are 5000, so the result is 0.
            double p = 0.0;
            double q = 0.0;
            double r = 0.0;
            /** 情况1 **/
            if (startLatlon.x == endLatlon.x) {
                p = 1.0;
                q = 0.0;
                r = -startLatlon.x;
            }
            /** 情况2 **/
            else if (startLatlon.y == endLatlon.y) {
                p = 0.0;
                q = 1.0;
                r = -startLatlon.y;
            }
            /** 情况3 **/
            else {
                p = startLatlon.y - endLatlon.y;
                q = endLatlon.x - startLatlon.x;
                r = startLatlon.x * endLatlon.y - startLatlon.y * endLatlon.x;
            }

            double dTemp = p * latlon.x + q * latlon.y + r;
            dTemp *= dTemp;                                 //点到线的距离平方
            double dAb = p * p + q * q;                           //线的长度平方
            if (dTemp > dAb * nRange * nRange) {
                return -1;
            } else {
                // 判断点是否在线段两端点之间
                a = (latlon.x - startLatlon.x) * (endLatlon.x - startLatlon.x) + (latlon.y - startLatlon.y) * (endLatlon.y - startLatlon.y);
                b = (latlon.x - endLatlon.x) * (startLatlon.x - endLatlon.x) + (latlon.y - endLatlon.y) * (startLatlon.y - endLatlon.y);
                // Unlike overLine, a point near the line but beyond either endpoint, and not
                // within nRange of that endpoint, returns -1.
                if (a > 0 && b > 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Euclidean pixel distance, never negative.
     */
    public double getTwoPointDis(Point p1, Point p2){
        double m = p1.x - p2.x;
        double n = p1.y - p2.y;
        double a = Math.sqrt(Math.pow(m, 2) + Math.pow(n, 2));
        return Math.abs(a);
    }

    /**
     * 两点间的球面距离，单位千米
     * @param lat_a 起点纬度
     * @param lng_a 起点经度
     * @param lat_b 终点纬度
     * @param lng_b 终点经度
     * @return 距离，出错时为 0
     */
    public double GetDistance(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Turns each latitude into a polar angle from the north pole, maps negative longitudes
        // into the 0 to 2π range and builds Cartesian points on a sphere of EARTH_RADIUS metres.
        // The law of cosines then turns the chord length into the central angle. For example,
        // (0,0) to (0,1) gives about 0.017453 rad, or about 111.32 km.
        try{
            double radLat1 = rad(lat_a);
            double radLat2 = rad(lat_b);
            double radLng1 = rad(lng_a);
            double radLng2 = rad(lng_b);

            // For a negative latitude, |lat| + π/2 equals π/2 - lat, so both branches compute the
            // same polar angle.
            if(radLat1 < 0) {
                radLat1 = Math.abs(radLat1) + Math.PI / 2;
            } else {
                radLat1 = (Math.PI / 2) - Math.abs(radLat1);
            }

            // Adding 2π leaves sin and cos unchanged, so this remapping does not alter the
            // distance.
            if(radLng1 <0) {
                radLng1 = 2 * Math.PI - Math.abs(radLng1);
            }

            if(radLat2 < 0){
                radLat2 = Math.abs(radLat2) + Math.PI / 2;
            } else {
                radLat2 = (Math.PI / 2) - Math.abs(radLat2);
            }

            if(radLng2 < 0){
                radLng2 = 2 * Math.PI - Math.abs(radLng2);
            }

            //起点直角坐标
            double xem1 = EARTH_RADIUS * Math.cos(radLng1) * Math.sin(radLat1);
            double cem1 = EARTH_RADIUS * Math.sin(radLng1) * Math.sin(radLat1);
            double zem1 = EARTH_RADIUS * Math.cos(radLat1);

            //终点直角坐标
            double xem2 = EARTH_RADIUS * Math.cos(radLng2) * Math.sin(radLat2);
            double cem2 = EARTH_RADIUS * Math.sin(radLng2) * Math.sin(radLat2);
            double zem2 = EARTH_RADIUS * Math.cos(radLat2);

            //弦长换算为圆心角
            double Lxyz = Math.sqrt((xem1 - xem2) * (xem1 - xem2) + (cem1 - cem2) * (cem1 - cem2) + (zem1 - zem2) * (zem1 - zem2));
            double Angle = Math.acos((2 * EARTH_RADIUS * EARTH_RADIUS - Lxyz * Lxyz) / (2 * EARTH_RADIUS * EARTH_RADIUS));
            return Angle * EARTH_RADIUS / 1000;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // An exception yields 0, which callers cannot tell apart from the distance between two
        // identical points.
        return 0;
    }


    /**
     * Degrees to radians.
     */
    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Passed through setLocationListener to the provider, which decides when onLocation is called.
     */
    public interface ILocation{
        public void onLocation(PLocation loc);
    }
}
