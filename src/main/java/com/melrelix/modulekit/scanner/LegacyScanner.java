/*
 * Scans through BluetoothAdapter's older LE API and passes each advertisement's device, RSSI and
 * raw record bytes to one ScanResultCallback. A single instance holds the adapter, taken once from
 * the application context.
 */
package com.melrelix.modulekit.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * BLE scan through BluetoothAdapter.startLeScan (below API 21).
 */
public class LegacyScanner {

    private static LegacyScanner sInstance;

    public static synchronized LegacyScanner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LegacyScanner(context.getApplicationContext());
        }
        return sInstance;
    }

    private final BluetoothAdapter adapter;
    private ScanResultCallback callback;
    /**
     * Kept in a final field because stopLeScan must receive the same object that startLeScan got.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Read on each result, so a null callback drops results while the scan keeps running.
            if (callback != null) {
                callback.onDeviceScanned(device, rssi, scanRecord);
            }
        }
    };

    private LegacyScanner(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void start() {
        // The adapter is null where Bluetooth is absent; start and stop then do nothing.
        if (adapter != null) {
            adapter.startLeScan(leScanCallback);
        }
    }

    public void stop() {
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    public void setCallback(ScanResultCallback callback) {
        this.callback = callback;
    }
}
