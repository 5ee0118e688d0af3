/*
 * Hands scan results over as one LinkedList of modules per call.
 */
package com.melrelix.modulekit.interfaces;

import com.melrelix.modulekit.MTModule;

import java.util.LinkedList;

public interface ScanMTModuleCallback {

    void onScannedMTModule(LinkedList<MTModule> modules);
}
