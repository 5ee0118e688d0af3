/*
 * Link states handed to ModuleChangeConnection listeners as connections change.
 */
package com.melrelix.modulekit.enums;

public enum ConnectionState {
    DeviceLinkStatus_Connecting,
    DeviceLinkStatus_Connected,
    DeviceLinkStatus_ConnectFailed,
    DeviceLinkStatus_Disconnect
}
