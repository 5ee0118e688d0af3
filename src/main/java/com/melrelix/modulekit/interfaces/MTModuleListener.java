/*
 * Callback handed the raw bytes received from a module.
 */
package com.melrelix.modulekit.interfaces;

public interface MTModuleListener {

    void didReceiveData(byte[] data);
}
