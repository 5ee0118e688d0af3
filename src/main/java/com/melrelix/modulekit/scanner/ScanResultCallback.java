/*
 * Gets one scanned device with its RSSI and raw advertising record bytes.
 */
package com.melrelix.modulekit.scanner;

import android.bluetooth.BluetoothDevice;

public interface ScanResultCallback {

    void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord);
}
