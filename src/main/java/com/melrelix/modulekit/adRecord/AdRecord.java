/*
 * Keeps one record's length, type and payload as passed, storing the array without copying it;
 * only the payload can be read back.
 */
package com.melrelix.modulekit.adRecord;

/**
 * One length-type-data record of an advertising payload.
 */
public class AdRecord {

    private final int length;
    private final int type;
    private final byte[] data;

    public AdRecord(int length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
