package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Stand-in for the Baidu search SDK's reverse-geocode result, worked out from the point: the
// address text, the code of the offline city holding it (0 for none) and, inside a city, one POI
// whose uid encodes the point (outside every city no place is found: no POI).
public class ReverseGeoCodeResult {
	private final String address;
	private final int cityCode;
	private final List<PoiInfo> poiList = new ArrayList<>();

	public ReverseGeoCodeResult(LatLng p) {
		MKOLSearchRecord city = MKOfflineMap.cityAt(p.latitude, p.longitude);
		cityCode = city == null ? 0 : city.cityID;
		address = (city == null ? "" : city.cityName + " ") + String.format(Locale.US, "%.5f,%.5f", p.latitude, p.longitude);
		PoiInfo poi = new PoiInfo();
		poi.uid = Math.round(p.latitude * 1e6) + "_" + Math.round(p.longitude * 1e6);
		poi.address = address;
		if (city != null) poiList.add(poi);
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	public String getAddress() {
		return address;
	}

	public int getCityCode() {
		return cityCode;
	}
}
