/*
 * Tests MTModuleManager's scan, connect, write, notification, connection-interval read and
 * disconnect against a PlayedModule running on Robolectric's Bluetooth shadows. JUnit makes a new
 * test instance for each test, so each test gets a new PlayedModule, cleared kit singletons and a
 * new manager. Most tests go through module.connect(), which completes the link and idles the main
 * looper before the checks run.
 */
package com.melrelix.modulekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;

import com.melrelix.modulekit.constants.Constants;
import com.melrelix.modulekit.enums.ConnectionState;
import com.melrelix.modulekit.interfaces.OnReadConnectIntervalCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kit's jobs, against a module played on the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class MTModuleManagerTest {

    /**
     * Built once per test, because JUnit creates a new instance for each test method.
     */
    private final PlayedModule module = new PlayedModule();
    /**
     * Must come after the module field, because field initialisers run in textual order and module
     * would still be null here.
     */
    private final MTModuleManager manager = module.manager;

    @Test
    public void scanListsAdvertisingModules() {
        // Each scan report is a whole list, so every report is kept and only the latest is
        // checked.
        List<LinkedList<MTModule>> reports = new ArrayList<>();
        // The scan has to be running before advertise(), which reaches only the callbacks
        // registered at that moment.
        manager.startScan(reports::add);
        module.advertise(-60);
        // Runs whatever the scanner posted or delayed on the main looper within 1000 ms, so the
        // report exists before it is read.
        PlayedModule.idle(1000);

        MTModule found = reports.get(reports.size() - 1).getFirst();
        assertEquals("Sonar", found.getName());
        assertEquals(PlayedModule.ADDRESS, found.getMacAddress());
        assertEquals(-60, found.getRssi());
        // The four manufacturer bytes of RECORD as upper-case hex: 4D 54 01 02 becomes "4D540102".
        assertEquals("4D540102", found.getManufacturerData());
        manager.stopScan();
        // The shadow scanner keeps callbacks while a scan is active, so an empty list shows
        // stopScan unregistered it.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void connectSetsUpTheDataServiceAndReadsDeviceInformation() {
        List<ConnectionState> states = new ArrayList<>();
        manager.setModuleChangeConnection((m, state) -> states.add(state));
        MTModule connected = module.connect();

        assertEquals(ConnectionState.DeviceLinkStatus_Connected, states.get(0));
        assertEquals(Constants.TI_WRITE, connected.getUuidEntity().getWriteUUID());
        assertEquals(Constants.TI_NOTIFY, connected.getUuidEntity().getNotifyUUID());
        // Notifications count as enabled once ENABLE_NOTIFICATION_VALUE is written to the CCCD
        // descriptor that PlayedModule puts on the notify characteristic.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, module.notify.getDescriptor(Constants.CCCD).getValue());
        assertEquals("Acme Devices", connected.getSystemInfos().get(Constants.MANUFACTURER));
    }

    @Test
    public void writeSendsDataAndCallsBack() {
        MTModule connected = module.connect();
        // A one-element array, because a lambda can capture only effectively final locals.
        boolean[] result = new boolean[1];
        connected.writeData(new byte[]{0x55, 1}, (success, e) -> result[0] = success);
        // The write callback is posted to the main looper, so idling runs it before result[0] is
        // checked.
        PlayedModule.idle(0);

        assertTrue(result[0]);
        assertArrayEquals(new byte[]{0x55, 1}, shadowOf(module.gatt()).getLatestWrittenBytes());
    }

    @Test
    public void notifiedDataReachesTheListener() {
        MTModule connected = module.connect();
        List<byte[]> received = new ArrayList<>();
        connected.setMTModuleListener(received::add);
        module.send(new byte[]{9, 8, 7});

        assertArrayEquals(new byte[]{9, 8, 7}, received.get(0));
    }

    @Test
    public void connectReadsTheConnectionInterval() {
        byte[][] interval = new byte[1][];
        // The callback must be set before connect(), because the interval is read during the
        // connection.
        manager.setOnReadConnectIntervalCallback(new OnReadConnectIntervalCallback() {
            @Override
            public void readSuccess(byte[] value) {
                interval[0] = value;
            }

            @Override
            public void readFailure() {
            }
        });
        module.connect();

        assertArrayEquals(PlayedModule.INTERVAL, interval[0]);
    }

    @Test
    public void disconnectClosesTheLink() {
        MTModule connected = module.connect();
        manager.disconnect(connected);

        // A disconnect alone is not enough: the gatt must also be closed.
        assertFalse(shadowOf(module.gatt()).isConnected());
        assertTrue(shadowOf(module.gatt()).isClosed());
    }
}
