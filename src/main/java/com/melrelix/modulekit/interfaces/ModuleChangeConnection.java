/*
 * Told each new ConnectionState of a module, together with that module.
 */
package com.melrelix.modulekit.interfaces;

import com.melrelix.modulekit.MTModule;
import com.melrelix.modulekit.enums.ConnectionState;

public interface ModuleChangeConnection {

    void onDeviceChangeStatus(MTModule module, ConnectionState state);
}
