/*
 * Plain mutable bean holding three UUIDs, each null until its setter runs; a connected module's
 * entity records which service and characteristics the connect chose.
 */
package com.melrelix.modulekit.constants;

import java.util.UUID;

/**
 * The service of a connected module and its write and notify characteristics.
 */
public class UuidEntity {

    private UUID serviceUUID;
    private UUID writeUUID;
    private UUID notifyUUID;

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public UUID getWriteUUID() {
        return writeUUID;
    }

    public void setWriteUUID(UUID writeUUID) {
        this.writeUUID = writeUUID;
    }

    public UUID getNotifyUUID() {
        return notifyUUID;
    }

    public void setNotifyUUID(UUID notifyUUID) {
        this.notifyUUID = notifyUUID;
    }
}
