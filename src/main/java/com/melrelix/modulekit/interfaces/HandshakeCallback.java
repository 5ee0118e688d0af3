/*
 * Single-method callback telling whether a handshake succeeded.
 */
package com.melrelix.modulekit.interfaces;

public interface HandshakeCallback {

    void handshake(boolean success);
}
