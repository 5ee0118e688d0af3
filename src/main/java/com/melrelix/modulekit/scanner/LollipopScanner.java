/*
 * Scans through BluetoothLeScanner and reduces each result to device, RSSI and raw advertising
 * bytes for one ScanResultCallback, the same shape LegacyScanner delivers. The single instance
 * keeps only the application context and asks for the scanner afresh on each start and stop, so a
 * scan started after the adapter comes back on still works.
 */
package com.melrelix.modulekit.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

/**
 * BLE scan through BluetoothLeScanner (API 21+).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopScanner {

    private static LollipopScanner sInstance;

    /**
     * The application context is kept, so the long-lived singleton holds no Activity.
     */
    public static synchronized LollipopScanner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LollipopScanner(context.getApplicationContext());
        }
        return sInstance;
    }

    private final Context context;
    private ScanResultCallback callback;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (callback != null) {
                ScanRecord record = result.getScanRecord();
                // A result without a scan record is passed on as an empty array, not null.
                callback.onDeviceScanned(result.getDevice(), result.getRssi(), record == null ? new byte[0] : record.getBytes());
            }
        }
    };

    private LollipopScanner(Context context) {
        this.context = context;
    }

    /**
     * Null while the adapter is off.
     */
    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    public void start() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void stop() {
        // stopScan finds the scan by scanCallback, so a scanner fetched again here still stops the
        // scan started earlier; while the adapter is off, nothing is stopped.
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void setCallback(ScanResultCallback callback) {
        this.callback = callback;
    }
}
