/*
 * Three adapter conditions: unsupported, powered on, or powered off.
 */
package com.melrelix.modulekit.enums;

public enum BluetoothState {
    BluetoothStateNotSupported,
    BluetoothStatePowerOn,
    BluetoothStatePowerOff
}
