/*
 * Checked exception that keeps a numeric error code beside its message, read back with getCode.
 */
package com.melrelix.modulekit;

public class ModuleException extends Exception {

    private final int code;

    public ModuleException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
