package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;

// Stand-in for the Baidu location SDK's client: once started (and with GPS opened), it takes the GPS
// provider's fix from Android's LocationManager every scan span (once if the span is under 1 s) and
// hands it to its listeners on the main looper, in BD-09 when the option asks "bd09ll" (else WGS-84),
// until stopped.
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			// Only the GPS provider's last fix is read here; the SDK also locates by network.
			Location fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix != null && option.openGps) {
				LatLng p = new LatLng(fix.getLatitude(), fix.getLongitude());
				if ("bd09ll".equals(option.coorType))
					p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(p).convert();
				BDLocation l = new BDLocation();
				l.latitude = p.latitude;
				l.longitude = p.longitude;
				l.radius = fix.getAccuracy();
				l.speed = fix.getSpeed() * 3.6f;
				if (option.isNeedAddress) {
					MKOLSearchRecord c = MKOfflineMap.cityAt(p.latitude, p.longitude);
					l.city = c == null ? null : c.cityName;
					l.addrStr = new ReverseGeoCodeResult(p).getAddress();
				}
				for (BDLocationListener listener : listeners) listener.onReceiveLocation(l);
			}
			if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		handler.removeCallbacks(scan);
		handler.post(scan);
	}

	public void restart() {
		start();
	}

	public void stop() {
		handler.removeCallbacks(scan);
	}
}
