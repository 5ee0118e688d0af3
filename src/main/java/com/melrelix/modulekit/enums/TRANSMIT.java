package com.melrelix.modulekit.enums;

/**
 * Transport modes a module names in characteristic 0x2A23.
 */
public enum TRANSMIT {
    TRANSMIT_LEAGCY("legacy"),
    TRANSMIT_SUBPACKAGE("subpackage");

    /**
     * The lowercase mode name as it appears in 0x2A23.
     */
    private final String transmit;

    TRANSMIT(String transmit) {
        this.transmit = transmit;
    }

    public String getTransmit() {
        return transmit;
    }
}
