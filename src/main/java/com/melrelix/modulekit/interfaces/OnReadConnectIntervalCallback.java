/*
 * Result of an interval read: the raw bytes, or a failure.
 */
package com.melrelix.modulekit.interfaces;

public interface OnReadConnectIntervalCallback {

    void readSuccess(byte[] value);

    void readFailure();
}
