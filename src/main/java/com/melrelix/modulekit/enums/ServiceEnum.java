package com.melrelix.modulekit.enums;

/**
 * How data goes to the module: Once in single packets, Dis split into sub-packages.
 */
public enum ServiceEnum {
    Once,
    Dis,
    /**
     * Neither Once nor Dis applies.
     */
    UnSopport
}
