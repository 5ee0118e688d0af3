/*
 * Reports a write's outcome; the exception carries a numeric code, such as 60451.
 */
package com.melrelix.modulekit.interfaces;

import com.melrelix.modulekit.ModuleException;

public interface WriteCallback {

    void write(boolean success, ModuleException exception);
}
