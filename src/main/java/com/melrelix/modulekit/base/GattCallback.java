/*
 * Receives the GATT events of one device address from BaseBleManager's bridge, on the thread that
 * calls the bridge, one method per forwarded event.
 */
package com.melrelix.modulekit.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The GATT events of one connection, as BaseBleManager hands them on.
 */
public interface GattCallback {

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    /**
     * The bridge drops the PHY status, so this runs for failed updates too.
     */
    void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    /**
     * The manager starts its next queued operation only once this returns.
     */
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    /**
     * As with PHY, the RSSI status is dropped before this call.
     */
    void onReadRemoteRssi(BluetoothGatt gatt, int rssi);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
}
