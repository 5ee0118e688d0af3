/*
 * Plays one BLE peripheral on Robolectric's shadows for the kit's tests. The constructor clears
 * the singletons before it asks for the manager, then powers the adapter, names the device and
 * puts a CCCD on the notify characteristic. advertise() pushes one scan result into the scan
 * callbacks active right now. connect() has the manager open a gatt, offers the services on that
 * gatt and reports the connection, and send() fires a change through the gatt's callback. Both
 * connect() and send() end by idling the main looper, while callers of advertise() idle for
 * themselves. gatt() always means the newest gatt opened to the device.
 */
package com.melrelix.modulekit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.melrelix.modulekit.base.BaseBleManager;
import com.melrelix.modulekit.constants.Constants;
import com.melrelix.modulekit.scanner.LollipopScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A module played on Robolectric's Bluetooth shadows: it advertises as "Sonar" and serves the TI
 * data service, device information ("Acme Devices") and the connection interval. Making one also
 * gives the test a fresh kit (its singletons are cleared) and a powered adapter.
 */
final class PlayedModule {

    /**
     * getRemoteDevice is given this address, and connect() and the tests compare against it.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    /** Flags, then manufacturer data 4D 54 01 02. */
    static final byte[] RECORD = {2, 1, 6, 5, (byte) 0xFF, 0x4D, 0x54, 1, 2};
    /**
     * Served as the connection-interval characteristic's value; the test expects these bytes back
     * unchanged.
     */
    static final byte[] INTERVAL = {6, 0, 12, 0, 0, 0, (byte) 0xF4, 1};

    final MTModuleManager manager;
    final BluetoothDevice device;
    /**
     * Field initialisers run before the constructor body, so every service and characteristic
     * exists before the CCCD is added to notify; each characteristic() call also adds itself to
     * the service it is given.
     */
    final BluetoothGattService data = service(Constants.TI_SERVICE_UUID);
    final BluetoothGattCharacteristic notify = characteristic(data, Constants.TI_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
    final BluetoothGattCharacteristic write = characteristic(data, Constants.TI_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
    final BluetoothGattService info = service(Constants.SYSINFO_SERVICE_UUID);
    final BluetoothGattCharacteristic manufacturer = characteristic(info, Constants.MANUFACTURER_CHARACTER_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ, "Acme Devices".getBytes());
    final BluetoothGattService access = service(Constants.readConnIntervalService);
    final BluetoothGattCharacteristic interval = characteristic(access, Constants.readConnIntervalCharact,
            BluetoothGattCharacteristic.PROPERTY_READ, INTERVAL);
    /**
     * The order data, info, access is the order in which connect() offers the services to the
     * gatt.
     */
    final List<BluetoothGattService> services = new ArrayList<>(Arrays.asList(data, info, access));

    PlayedModule() {
        // Clears each class's static sInstance so that getInstance below builds a new kit; this
        // has to come first.
        for (Class<?> c : new Class<?>[]{MTModuleManager.class, BaseBleManager.class, LollipopScanner.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        manager = MTModuleManager.getInstance(RuntimeEnvironment.getApplication());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The shadows record the gatts opened on this device object, which is where gatt() looks
        // them up.
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Sonar");
        notify.addDescriptor(new BluetoothGattDescriptor(Constants.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    private static BluetoothGattService service(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, 0);
        // Passing null, as the write and notify characteristics do, leaves the characteristic
        // without a value until send().
        c.setValue(value);
        service.addCharacteristic(c);
        return c;
    }

    /** Sends one advertisement to the scans running now. */
    void advertise(int rssi) {
        // The timestamp is 0; only the device, the parsed RECORD and the given rssi matter to the
        // scan.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(RECORD), rssi, 0);
        // Nothing is sent when no scan is running, because only callbacks registered now are
        // walked.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Has the manager connect to this module, which accepts and offers its services. */
    MTModule connect() {
        MTModule module = new MTModule();
        module.setMacAddress(ADDRESS);
        manager.connect(module);
        // The services can be added only after manager.connect, because that call creates the gatt
        // that gatt() returns.
        for (BluetoothGattService service : services) {
            shadowOf(gatt()).addDiscoverableService(service);
        }
        // Reports the link as up; the kit's discovery then finds the services added above.
        shadowOf(gatt()).notifyConnection(ADDRESS);
        // Runs the kit's posted steps, such as discovery, the descriptor write and the reads,
        // before the module is handed back.
        idle(0);
        return module;
    }

    BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest gatt is the last one in the list; this throws if no connection has been
        // opened yet.
        return gatts.get(gatts.size() - 1);
    }

    /** Notifies data on the notify characteristic, as the module's stack would. */
    void send(byte[] value) {
        // Set first so that anything that reads the characteristic sees the same bytes as the
        // value passed on.
        notify.setValue(value);
        // Calls the gatt's registered callback directly, as the Bluetooth stack would when a
        // notification arrives.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), notify, value);
        idle(20);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due; with 0 it
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
