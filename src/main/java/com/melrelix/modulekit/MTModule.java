/*
 * Holds the state of one BLE module: its name, MAC address, advertisement bytes, RSSI, connection
 * state and the UUIDs used to write to it. It also keeps two FIFO queues of callbacks. writeData
 * appends a WriteCallback and then sends the bytes through the shared BaseBleManager instance.
 * pollWriteCallback and pollHandshakeCallback take callbacks from the head of their queues, oldest
 * first.
 */
package com.melrelix.modulekit;

import android.support.annotation.Nullable;

import com.melrelix.modulekit.adRecord.AdRecordStore;
import com.melrelix.modulekit.base.BaseBleManager;
import com.melrelix.modulekit.constants.UuidEntity;
import com.melrelix.modulekit.enums.ConnectionState;
import com.melrelix.modulekit.enums.ServiceEnum;
import com.melrelix.modulekit.interfaces.HandshakeCallback;
import com.melrelix.modulekit.interfaces.MTModuleListener;
import com.melrelix.modulekit.interfaces.WriteCallback;
import com.melrelix.modulekit.utils.Logger;

import java.util.HashMap;
import java.util.LinkedList;

public class MTModule {

    /**
     * Pending write callbacks in the order their writes were issued; writeData adds at the tail
     * and pollWriteCallback removes from the head, so each write result must be matched to
     * callbacks in that same order.
     */
    private final LinkedList<WriteCallback> writeQueue = new LinkedList<>();
    /**
     * Handshake callbacks, removed oldest first by pollHandshakeCallback.
     */
    private final LinkedList<HandshakeCallback> handshakeQueue = new LinkedList<>();
    /**
     * Key/value strings exposed by reference through getSystemInfos, so callers change this map
     * directly.
     */
    private final HashMap<String, String> systemInfos = new HashMap<>();
    private MTModuleListener mtModuleListener;
    private String name;
    private String macAddress;
    /**
     * manufacturer Data
     */
    private String manufacturerData;
    /**
     * A byte array containing the advertisement record for the remote advertisement.
     */
    private byte[] scanRecord;
    @Deprecated
    private byte[] advertisingData;
    private int rssi;
    private long lastUpdate;
    private ConnectionState connectionState;
    private String transportMode;
    private UuidEntity uuidEntity;
    private AdRecordStore recordStore;
    /**
     * Starts as ServiceEnum.Once until setServiceEnum replaces it.
     */
    private ServiceEnum serviceEnum = ServiceEnum.Once;
    private boolean select = false;

    /**
     * LinkedList.poll removes and returns the oldest callback, or null when the queue is empty.
     */
    protected WriteCallback pollWriteCallback() {
        return writeQueue.poll();
    }

    protected void setRssi(int rssi) {
        this.rssi = rssi;
    }

    protected void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    void setRecordStore(AdRecordStore recordStore) {
        this.recordStore = recordStore;
    }

    protected void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * 设置原始广播数据.
     *
     * @param advertisingData 原始广播数据
     */
    @Deprecated
    protected void setAdvertisingData(byte[] advertisingData) {
        this.advertisingData = advertisingData;
    }

    protected HandshakeCallback pollHandshakeCallback() {
        return handshakeQueue.poll();
    }

    /**
     * Returns the live queue rather than a copy, so package code that changes it changes this
     * module's pending writes.
     */
    LinkedList<WriteCallback> getWriteQueue() {
        return writeQueue;
    }

    /**
     * Drops every pending callback; a later pollWriteCallback for a write already sent then gets
     * null.
     */
    public void clearWriteQueue() {
        writeQueue.clear();
    }

    /**
     * 获取原始广播数据
     *
     * @return 广播数据
     */
    @Deprecated
    public byte[] getAdvertisingData() {
        return advertisingData;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public MTModuleListener getMTModuleListener() {
        return mtModuleListener;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * 产商信息
     *
     * @return Manufacturer data
     */
    @Nullable
    public String getManufacturerData() {
        return manufacturerData;
    }

    public void setManufacturerData(String manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AdRecordStore getRecordStore() {
        return recordStore;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * 获取原始广播
     *
     * @return 原始广播
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public ServiceEnum getServiceEnum() {
        return serviceEnum;
    }

    public void setServiceEnum(ServiceEnum serviceEnum) {
        this.serviceEnum = serviceEnum;
    }

    /**
     * The returned map is the field itself, so entries put by a caller stay on this module.
     */
    public HashMap<String, String> getSystemInfos() {
        return systemInfos;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public UuidEntity getUuidEntity() {
        return uuidEntity;
    }

    public void setUuidEntity(UuidEntity uuidEntity) {
        this.uuidEntity = uuidEntity;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setMTModuleListener(MTModuleListener mtModuleListener) {
        this.mtModuleListener = mtModuleListener;
    }

    /**
     * write data to device.
     *
     * @param data     数据byte
     * @param callback write回调
     */
    public void writeData(byte[] data, WriteCallback callback) {
        // Needs uuidEntity plus both its service and write UUIDs to be non-null. If any is
        // missing, nothing is queued or sent, and the callback gets false with ModuleException
        // code 60451 straight away.
        if (uuidEntity != null && uuidEntity.getServiceUUID() != null && uuidEntity.getWriteUUID() != null) {
            // The callback is queued before writeCharacteristic is called, so it is already at the
            // tail when the write is issued.
            writeQueue.add(callback);
            Logger.log("minew_module_data", "writeData queue size: " + writeQueue.size());
            // The target device is chosen by macAddress through the BaseBleManager singleton that
            // all modules share.
            BaseBleManager.getInstance().writeCharacteristic(macAddress, uuidEntity.getServiceUUID(), uuidEntity.getWriteUUID(), data);
        } else
            callback.write(false, new ModuleException(60451, "The device does not have Write UUID"));
    }

}
