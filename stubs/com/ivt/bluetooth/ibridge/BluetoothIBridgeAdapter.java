package com.ivt.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the iBridge SDK's adapter (BLE scan, GATT connect, notify and write over android.bluetooth).
public class BluetoothIBridgeAdapter {
    public interface EventReceiver {
        void onBluetoothOn();
        void onBluetoothOff();
        void onDiscoveryFinished();
        void onDeviceBonding(BluetoothIBridgeDevice device);
        void onDeviceBonded(BluetoothIBridgeDevice device);
        void onDeviceBondNone(BluetoothIBridgeDevice device);
        void onDeviceFound(BluetoothIBridgeDevice device);
        void onDeviceConnected(BluetoothIBridgeDevice device);
        void onDeviceDisconnected(BluetoothIBridgeDevice device, String reason);
        void onDeviceConnectFailed(BluetoothIBridgeDevice device, String reason);
        void onWriteFailed(BluetoothIBridgeDevice device, String reason);
        void onLeServiceDiscovered(BluetoothIBridgeDevice device, String reason);
    }

    public interface DataReceiver {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int len);
    }

    private interface Event {
        void fire(EventReceiver r);
    }

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BluetoothIBridgeAdapter instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventReceiver> eventReceivers = new CopyOnWriteArrayList<EventReceiver>();
    private final CopyOnWriteArrayList<DataReceiver> dataReceivers = new CopyOnWriteArrayList<DataReceiver>();
    private final Set<String> found = Collections.synchronizedSet(new HashSet<String>());
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothIBridgeDevice dev = new BluetoothIBridgeDevice(result.getDevice());
            if (found.add(dev.getDeviceAddress())) {
                fire(r -> r.onDeviceFound(dev));
            }
        }
    };

    private final Runnable scanEnd = new Runnable() {
        @Override
        public void run() {
            bleStopScan();
            fire(r -> r.onDiscoveryFinished());
        }
    };

    private BluetoothIBridgeAdapter(Context context) {
        this.context = context;
    }

    public static synchronized BluetoothIBridgeAdapter sharedInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothIBridgeAdapter(context.getApplicationContext());
        }
        return instance;
    }

    private void fire(final Event e) {
        main.post(() -> {
            for (EventReceiver r : eventReceivers) {
                e.fire(r);
            }
        });
    }

    public boolean isEnabled() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        return a != null && a.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        if (a != null) {
            if (enabled) a.enable(); else a.disable();
        }
    }

    // Bonding options of classic links; BLE links here do not bond.
    public void setLinkKeyNeedAuthenticated(boolean need) {
    }

    public void setAutoBondBeforConnect(boolean auto) {
    }

    public void registerEventReceiver(EventReceiver r) {
        eventReceivers.addIfAbsent(r);
    }

    public void unregisterEventReceiver(EventReceiver r) {
        eventReceivers.remove(r);
    }

    public void registerDataReceiver(DataReceiver r) {
        dataReceivers.addIfAbsent(r);
    }

    public void unregisterDataReceiver(DataReceiver r) {
        dataReceivers.remove(r);
    }

    /** Scans for the given seconds, reporting each device found once, then onDiscoveryFinished. */
    public synchronized boolean bleStartScan(int seconds) {
        bleStopScan();
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner s = a == null ? null : a.getBluetoothLeScanner();
        if (s == null) {
            return false;
        }
        scanner = s;
        found.clear();
        s.startScan(scanCallback);
        main.postDelayed(scanEnd, seconds * 1000L);
        return true;
    }

    public synchronized void bleStopScan() {
        main.removeCallbacks(scanEnd);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    public boolean startDiscovery() {
        return bleStartScan(12);
    }

    /** Connects over GATT; onDeviceConnected follows once the services are discovered. */
    public void connectDevice(final BluetoothIBridgeDevice dev) {
        if (dev.gatt != null) {
            dev.gatt.close();
        }
        dev.gatt = dev.device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    dev.connected = true;
                    if (!gatt.discoverServices()) {
                        gatt.disconnect();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    final boolean was = dev.connected;
                    dev.connected = false;
                    gatt.close();
                    if (dev.gatt == gatt) {
                        dev.gatt = null;
                    }
                    fire(r -> {
                        if (was) r.onDeviceDisconnected(dev, "disconnected");
                        else r.onDeviceConnectFailed(dev, "gatt status " + status);
                    });
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                dev.getGattServices().clear();
                dev.getGattServices().addAll(gatt.getServices());
                fire(r -> r.onDeviceConnected(dev));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
                byte[] v = ch.getValue();
                if (ch == dev.notifyChar && v != null) {
                    for (DataReceiver r : dataReceivers) {
                        r.onDataReceived(dev, v.clone(), v.length);
                    }
                }
            }
        });
    }

    public void disconnectDevice(BluetoothIBridgeDevice dev) {
        BluetoothGatt g = dev.gatt;
        if (g == null) {
            return;
        }
        if (dev.connected) {
            g.disconnect();
        } else {
            g.close();
            dev.gatt = null;
        }
    }

    /** Enables notifications of the notify characteristic and keeps the write one for send. */
    public void bleSetTargetUUIDs(BluetoothIBridgeDevice dev, String service, String notify, String write) {
        BluetoothGatt g = dev.gatt;
        BluetoothGattService s = g == null ? null : g.getService(UUID.fromString(service));
        if (s == null) {
            return;
        }
        dev.writeChar = s.getCharacteristic(UUID.fromString(write));
        dev.notifyChar = s.getCharacteristic(UUID.fromString(notify));
        if (dev.notifyChar != null && g.setCharacteristicNotification(dev.notifyChar, true)) {
            BluetoothGattDescriptor d = dev.notifyChar.getDescriptor(CCCD);
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(d);
            }
        }
    }

    public void bleSetMtu(BluetoothIBridgeDevice dev, int mtu) {
        dev.mtu = mtu;
    }

    /** Writes len bytes to the write characteristic in chunks of the MTU. */
    public synchronized void send(final BluetoothIBridgeDevice dev, byte[] data, int len) {
        BluetoothGatt g = dev.gatt;
        BluetoothGattCharacteristic c = dev.writeChar;
        for (int i = 0; i < len; i += dev.mtu) {
            if (g == null || c == null || !c.setValue(Arrays.copyOfRange(data, i, Math.min(len, i + dev.mtu)))
                    || !g.writeCharacteristic(c)) {
                fire(r -> r.onWriteFailed(dev, "write failed"));
                return;
            }
        }
    }
}
