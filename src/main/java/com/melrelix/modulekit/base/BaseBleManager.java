/*
 * Connects to BLE devices by address through one shared BluetoothGattCallback, the bridge, which
 * hands each event to the GattCallback registered for the event's device address. Reads,
 * characteristic writes and descriptor writes from any thread wait in a FIFO, and current is the
 * one handed to the stack. The maps, queue and current are only touched in methods synchronized on
 * the single instance, so connect, disconnect, enqueue and stack callbacks may come from different
 * threads.
 */
package com.melrelix.modulekit.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Holds one BluetoothGatt per address and hands its events to that address's GattCallback.
 * Reads and writes go through one queue and run one at a time, the next when the last completes.
 */
public class BaseBleManager {

    private static BaseBleManager sInstance;

    /**
     * Synchronized on the class, so threads calling at the same moment all get the one lazily
     * created instance.
     */
    public static synchronized BaseBleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaseBleManager();
        }
        return sInstance;
    }

    /**
     * A queued read (data null), characteristic write, or descriptor write (descriptor set).
     */
    private static class Operation {
        /**
         * The address is looked up in gatts only when the operation reaches the head of the queue,
         * so an operation whose address has no gatt by then is dropped.
         */
        String address;
        UUID service;
        UUID characteristic;
        UUID descriptor;
        byte[] data;
    }

    /**
     * Keyed by the address given to connectToDevice, while callbackOf looks up
     * gatt.getDevice().getAddress(); the two strings must match exactly for events to reach the
     * listener.
     */
    private final HashMap<String, BluetoothGatt> gatts = new HashMap<>();
    private final HashMap<String, GattCallback> callbacks = new HashMap<>();
    /**
     * current is the operation last started and not yet completed, or null when idle; enqueue
     * starts the queue only when it is null.
     */
    private final LinkedList<Operation> operations = new LinkedList<>();
    private Operation current;

    private final BluetoothGattCallback bridge = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onPhyUpdate(gatt, txPhy, rxPhy);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onCharacteristicRead(gatt, characteristic, status);
            // Runs after the listener returns, even when the address has no listener. An operation
            // the listener enqueues meanwhile only joins the queue, because current is still set,
            // and this call then starts the head. Completions are not matched against current.
            nextOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onCharacteristicWrite(gatt, characteristic, status);
            // nextOperation also calls this directly with GATT_FAILURE when the stack refuses a
            // write.
            nextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onDescriptorWrite(gatt, descriptor, status);
            // Only read, write and descriptor-write completions advance the queue, since those are
            // the only kinds of operation the queue issues.
            nextOperation();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onReadRemoteRssi(gatt, rssi);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            GattCallback callback = callbackOf(gatt);
            if (callback != null) callback.onMtuChanged(gatt, mtu, status);
        }
    };

    private synchronized GattCallback callbackOf(BluetoothGatt gatt) {
        return callbacks.get(gatt.getDevice().getAddress());
    }

    public synchronized void connectToDevice(Context context, String address, GattCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Registered before connectGatt, so the first connection event finds its listener.
        callbacks.put(address, callback);
        gatts.put(address, manager.getAdapter().getRemoteDevice(address).connectGatt(context, false, bridge));
    }

    /**
     * Stops the address's events first, so its callback hears nothing after this call.
     */
    public synchronized void disconnectDevice(String address) {
        callbacks.remove(address);
        // Once this entry is removed, queued operations for this address find no gatt when they
        // reach the head and are dropped.
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // A closed link answers nothing, so its operation in flight is given up.
        if (current != null && current.address.equals(address)) {
            nextOperation();
        }
    }

    public void writeCharacteristic(String address, UUID service, UUID characteristic, byte[] data) {
        // data must not be null: an operation with neither descriptor nor data runs as a read.
        enqueue(address, service, characteristic, null, data);
    }

    public void readCharacteristic(String address, UUID service, UUID characteristic) {
        enqueue(address, service, characteristic, null, null);
    }

    public void writeDescriptor(String address, UUID service, UUID characteristic, UUID descriptor, byte[] data) {
        enqueue(address, service, characteristic, descriptor, data);
    }

    /**
     * Forgets the operation in flight without waiting for it, so the next enqueue starts at once;
     * when the forgotten one completes, the bridge still calls nextOperation and starts whatever
     * is queued then.
     */
    public synchronized void clearAllOperation() {
        operations.clear();
        current = null;
    }

    private synchronized void enqueue(String address, UUID service, UUID characteristic, UUID descriptor, byte[] data) {
        Operation operation = new Operation();
        operation.address = address;
        operation.service = service;
        operation.characteristic = characteristic;
        operation.descriptor = descriptor;
        operation.data = data;
        operations.add(operation);
        if (current == null) {
            nextOperation();
        }
    }

    /**
     * Starts the next queued operation. One the stack refuses is reported as a failed read or
     * write, so its caller still gets an answer; one for a gone link or service is dropped.
     */
    private synchronized void nextOperation() {
        // poll sets current to the head, or to null on an empty queue, which leaves the manager
        // idle.
        while ((current = operations.poll()) != null) {
            Operation op = current;
            BluetoothGatt gatt = gatts.get(op.address);
            BluetoothGattService service = gatt == null ? null : gatt.getService(op.service);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(op.characteristic);
            // No gatt, a service not found (for instance before discovery) or no characteristic:
            // the operation is dropped with no callback and the loop tries the next.
            if (characteristic == null) {
                continue;
            }
            if (op.descriptor != null) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(op.descriptor);
                // A missing descriptor or a refused setValue or writeDescriptor also drops the
                // operation without a callback and moves on.
                if (descriptor != null && descriptor.setValue(op.data) && gatt.writeDescriptor(descriptor)) {
                    return;
                }
            } else if (op.data != null) {
                if (!(characteristic.setValue(op.data) && gatt.writeCharacteristic(characteristic))) {
                    // Reported through the bridge, whose handler calls nextOperation recursively,
                    // so the queue has already moved on when this returns.
                    bridge.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
                }
                return;
            } else {
                if (!gatt.readCharacteristic(characteristic)) {
                    // The same holds for a refused read.
                    bridge.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
                }
                return;
            }
        }
    }
}
