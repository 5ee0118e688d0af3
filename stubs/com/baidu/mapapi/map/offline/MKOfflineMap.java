package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Stand-in for the Baidu offline-map manager and its server: the cities below; a download steps
// on a main-looper timer, and what was started or finished stays on the device (static).
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	// id, name, size in bytes, area: south, west, north, east
	private static final String[] CITIES = {
		"131,北京市,49283072,39.44,115.42,41.06,117.51",
		"289,上海市,40370176,30.67,120.85,31.88,122.12",
		"257,广州市,33554432,22.56,112.95,23.93,114.06",
		"340,深圳市,28311552,22.44,113.75,22.87,114.63",
		"20001,新加坡,9437184,1.16,103.60,1.48,104.10",
	};
	private static final ArrayList<MKOLSearchRecord> cities = new ArrayList<>();
	private static final ArrayList<double[]> areas = new ArrayList<>();
	private static final LinkedHashMap<Integer, MKOLUpdateElement> local = new LinkedHashMap<>();

	static {
		for (String row : CITIES) {
			String[] f = row.split(",");
			MKOLSearchRecord r = new MKOLSearchRecord();
			r.cityID = Integer.parseInt(f[0]);
			r.cityName = f[1];
			r.dataSize = Long.parseLong(f[2]);
			cities.add(r);
			areas.add(new double[] {Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6])});
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	// the city whose area holds the point, or null
	public static MKOLSearchRecord cityAt(double lat, double lon) {
		for (int i = 0; i < cities.size(); i++) {
			double[] a = areas.get(i);
			if (lat >= a[0] && lon >= a[1] && lat <= a[2] && lon <= a[3]) return cities.get(i);
		}
		return null;
	}

	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns nothing here, where the SDK returns whether the download started; an id missing from
	 * the list does nothing.
	 */
	public void start(int cityID) {
		for (MKOLSearchRecord c : cities) {
			if (c.cityID != cityID) continue;
			MKOLUpdateElement e = local.get(cityID);
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = cityID;
				e.cityName = c.cityName;
				local.put(cityID, e);
			}
			handler.removeCallbacksAndMessages(e);
			if (e.ratio < 100) step(e, c.dataSize);
		}
	}

	// 10 % every 200 ms
	private void step(final MKOLUpdateElement e, final long total) {
		handler.postAtTime(() -> {
			// Nothing is fetched here. Each step adds 10 to ratio and derives size from it, so the
			// first city's 49283072 bytes show 4928307 after one step.
			e.ratio = Math.min(100, e.ratio + 10);
			e.size = (int) (total * e.ratio / 100);
			if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
			if (e.ratio < 100) step(e, total);
		}, e, SystemClock.uptimeMillis() + 200);
	}

	public void pause(int cityID) {
		MKOLUpdateElement e = local.get(cityID);
		if (e != null) handler.removeCallbacksAndMessages(e);
	}

	public void remove(int cityID) {
		pause(cityID);
		local.remove(cityID);
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<>(local.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return local.get(cityID);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<>(cities);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
