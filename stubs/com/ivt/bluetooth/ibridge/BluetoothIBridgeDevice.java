package com.ivt.bluetooth.ibridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the iBridge SDK's device: one remote BLE device and its GATT link.
public class BluetoothIBridgeDevice {
    final BluetoothDevice device;
    BluetoothGatt gatt;
    volatile boolean connected;
    BluetoothGattCharacteristic notifyChar, writeChar;
    int mtu = 20;
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();

    BluetoothIBridgeDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceAddress() {
        return device.getAddress();
    }

    public String getDeviceName() {
        return device.getName();
    }

    public List<BluetoothGattService> getGattServices() {
        return services;
    }

    public boolean isConnected() {
        return connected;
    }
}
