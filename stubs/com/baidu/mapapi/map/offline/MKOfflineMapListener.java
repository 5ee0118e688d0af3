package com.baidu.mapapi.map.offline;

// Stand-in for the Baidu offline-map listener: type MKOfflineMap.TYPE_DOWNLOAD_UPDATE with the
// city id as state reports download progress.
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
