package com.welvivel.fishfinder.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth sonar device: a BLE peripheral played on Robolectric's Bluetooth shadows.
 * A run or test creates it and calls on(); app code never does. GATT service ff00 holds ff01
 * (notify, with the 2902 descriptor) and ff02 (write); each request written to ff02 is answered
 * by a notification on ff01 once notifications are enabled; while they are, a sonar column follows
 * every 200 ms, unasked, until the device goes off or the link is lost.
 * Wire format:
 *   request  [0xA5, cmd]: cmd 0x01 device info, 0x02 boat status; other requests get no answer.
 *   0x01 answer (13 bytes) [0x5A, 0x01, devType, isMaster, config=1, 8 ASCII serial bytes].
 *   0x02 answer (17 bytes) [0x5A, 0x02, mode, status, speed, direction, compassHi, compassLo,
 *     lat (4 bytes BE signed, degrees*100000), lon (same), satellites]; status bit0 GPS ok,
 *     bit1 compass ok.
 *   0x03 sonar column (6 + 64 bytes) [0x5A, 0x03, samples=64, range (m), water temperature (0.1 C),
 *     battery level (1..10), one echo byte (0..255) per depth step of range/samples from the surface
 *     down]: demo.bin's header and column layout. The range is the next 10 m above 1.25 x bottom.
 */
public class SonarDevice {
    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    /** 1 = TPOD, 8 = SHIP. */
    public volatile int devType = 1;
    public volatile int master = 1;
    public volatile double lat = 22.54321, lon = 113.94321;
    /** The water below: bottom and fish depth in metres (fish 0: none), temperature in C; battery level 1..10. */
    public volatile double bottom = 12.5, fish = 7, temperature = 21.0;
    public volatile int battery = 6;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean on;
    private volatile BluetoothGatt link;
    private ScanResult advert;

    public SonarDevice() {
        this("BLU-Sonar", "00:1A:7D:DA:71:13");
    }

    public SonarDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Comes into reach: found by scans (also one running now) and accepts GATT connections. */
    public void on() {
        on = true;
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice sd = shadowOf(dev);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setGattConnectionInterceptor(this::accept);
        advert = new ScanResult(dev, null, -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner ss = shadowOf(scanner());
        ss.addScanResult(advert);
        for (final ScanCallback cb : ss.getScanCallbacks()) {
            main.post(() -> cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert));
        }
    }

    /** Goes out of reach: no longer found, and a connection is lost. */
    public void off() {
        on = false;
        ReflectionHelpers.<Set<ScanResult>>getField(shadowOf(scanner()), "scanResults").remove(advert);
        BluetoothGatt g = link;
        link = null;
        if (g != null) {
            shadowOf(g).notifyDisconnection(address);
        }
    }

    // The scanner exists only while the adapter is on, but stays the same object afterwards.
    private static BluetoothLeScanner scanner() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter sa = shadowOf(a);
        int state = a.getState();
        sa.setState(BluetoothAdapter.STATE_ON);
        BluetoothLeScanner s = a.getBluetoothLeScanner();
        sa.setState(state);
        return s;
    }

    // A client called connectGatt on this device: offer the service and connect, as a peer would.
    private void accept(final BluetoothGatt g) {
        final ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService svc = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        svc.addCharacteristic(n);
        svc.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        sg.addDiscoverableService(svc);
        sg.allowCharacteristicNotification(n);
        sg.setGattCallback(new Link(sg.getGattCallback(), n));
        main.post(() -> {
            if (on && !sg.isClosed()) {
                link = g;
                sg.notifyConnection(address);
            }
        });
    }

    private byte[] answer(byte[] req) {
        if (req == null || req.length < 2 || req[0] != (byte) 0xA5) {
            return null;
        }
        if (req[1] == 0x01) {
            return ByteBuffer.allocate(13).put(new byte[] {0x5A, 0x01, (byte) devType, (byte) master, 1})
                    .put("SN000001".getBytes()).array();
        }
        if (req[1] == 0x02) {
            return ByteBuffer.allocate(17).put(new byte[] {0x5A, 0x02, 1, 3, 0, 0x10, 0, 90})
                    .putInt((int) Math.round(lat * 100000)).putInt((int) Math.round(lon * 100000))
                    .put((byte) 8).array();
        }
        return null;
    }

    // One column from the fields: bottom echo 255 fading with depth below it, a fish two steps of 150.
    private byte[] column() {
        int samples = 64, range = (int) Math.ceil(bottom * 1.25 / 10) * 10;
        byte[] b = new byte[6 + samples];
        b[0] = 0x5A;
        b[1] = 0x03;
        b[2] = (byte) samples;
        b[3] = (byte) range;
        b[4] = (byte) Math.round(temperature * 10);
        b[5] = (byte) battery;
        int bot = (int) Math.ceil(bottom * samples / range), f = (int) Math.round(fish * samples / range);
        for (int i = 0; i < samples; i++) {
            b[6 + i] = (byte) (i >= bot ? Math.max(0, 255 - (i - bot) * 8) : fish > 0 && (i == f || i == f + 1) ? 150 : 0);
        }
        return b;
    }

    // Sits between the shadow gatt and the client's callback (forwarding what the iBridge client uses),
    // so the device sees what the client writes.
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback client;
        private final BluetoothGattCharacteristic notify;
        private volatile boolean notifying;

        Link(BluetoothGattCallback client, BluetoothGattCharacteristic notify) {
            this.client = client;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == g) {
                link = null;
            }
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD) && d.getCharacteristic() == notify) {
                byte[] v = d.getValue();
                notifying = v != null && v.length > 0 && (v[0] & 1) != 0;
                main.postAtTime(() -> ping(g), this, SystemClock.uptimeMillis() + 200);
            }
            client.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            client.onCharacteristicWrite(g, c, status);
            final byte[] req = WRITE.equals(c.getUuid()) && c.getValue() != null ? c.getValue().clone() : null;
            main.post(() -> send(g, answer(req)));
        }

        private boolean send(BluetoothGatt g, byte[] data) {
            if (data == null || !notifying || !on || link != g) {
                return false;
            }
            notify.setValue(data);
            client.onCharacteristicChanged(g, notify, data);
            return true;
        }

        // Sends a column and comes again in 200 ms for as long as the app listens.
        private void ping(BluetoothGatt g) {
            main.removeCallbacksAndMessages(this);
            if (send(g, column())) {
                main.postAtTime(() -> ping(g), this, SystemClock.uptimeMillis() + 200);
            }
        }
    }
}
