/*
 * Robolectric tests of MTModuleManager run against PlayedModule, a scripted module whose services,
 * characteristic values and answers a test can alter before connecting. Each test instance gets
 * its own module and manager and records every ConnectionState the manager reports. It uses
 * PlayedModule.idle to let queued main-looper work and elapsed milliseconds run before asserting.
 */
package com.melrelix.modulekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.melrelix.modulekit.constants.Constants;
import com.melrelix.modulekit.enums.ConnectionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the kit's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MTModuleManagerRulesTest {

    private final PlayedModule module = new PlayedModule();
    private final MTModuleManager manager = module.manager;
    private final List<ConnectionState> states = new ArrayList<>();

    {
        // Set in an instance initializer so it is in place before each test; tests compare the
        // whole list, so any extra or missing state fails them.
        manager.setModuleChangeConnection((m, state) -> states.add(state));
    }

    // Writes

    @Test
    public void writeWithoutWriteUuidFailsAtOnceWith60451() {
        ModuleException[] error = new ModuleException[1];
        // A never-connected module has no write UUID; error[0] is read without idling, so the
        // failure must be reported before writeData returns.
        new MTModule().writeData(new byte[]{1}, (success, e) -> error[0] = e);

        assertEquals(60451, error[0].getCode());
    }

    @Test
    public void readsAndWritesRunOneAtATime() {
        module.interval.setValue((byte[]) null); // the module leaves the interval read unanswered
        MTModule connected = module.connect();
        boolean[] result = new boolean[1];
        connected.writeData(new byte[]{3}, (success, e) -> result[0] = success);
        PlayedModule.idle(0);
        // The interval read is still in flight, so the queued write has not been sent yet.
        assertNull(module.write.getValue());

        module.interval.setValue(PlayedModule.INTERVAL);
        // Delivering the read's completion frees the queue; the write then goes out and its
        // callback reports success.
        shadowOf(module.gatt()).readIncomingCharacteristic(module.interval);
        PlayedModule.idle(0);
        assertArrayEquals(new byte[]{3}, module.write.getValue());
        assertTrue(result[0]);
    }

    @Test
    public void writeRefusedByTheStackCallsBackFailure() {
        MTModule connected = module.connect();
        shadowOf(module.gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        // Starts true so that only a failure callback can make the assertion pass.
        boolean[] result = {true};
        connected.writeData(new byte[]{4}, (success, e) -> result[0] = success);
        PlayedModule.idle(0);

        assertFalse(result[0]);
    }

    // Connecting

    @Test
    public void connectFailsWithoutUsableService() {
        module.services.remove(module.data);
        // Without a usable service the manager reports only ConnectFailed, never Connected, and
        // closes the gatt.
        module.connect();

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_ConnectFailed), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void connectFailsWhenTheModuleDoesNotAnswerIn15s() {
        MTModule silent = new MTModule();
        silent.setMacAddress(PlayedModule.ADDRESS);
        manager.connect(silent);
        // Nothing answers this module, so after 14999 ms no state is reported; the 15000th ms
        // brings ConnectFailed.
        PlayedModule.idle(14999);
        assertTrue(states.isEmpty());

        PlayedModule.idle(1);
        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_ConnectFailed), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void eachConnectKeepsItsOwnTimeout() {
        MTModule silent = new MTModule();
        silent.setMacAddress("C0:FF:EE:00:00:02");
        manager.connect(silent);
        PlayedModule.idle(5000);
        module.connect();
        // Timeline: the silent connect at 0 ms times out at 15000 ms, and the second connect,
        // started at 5000 ms, has succeeded by then. Only the first fails, so connecting again
        // neither reset nor cancelled the earlier timeout.
        PlayedModule.idle(10000);

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected, ConnectionState.DeviceLinkStatus_ConnectFailed), states);
        assertTrue(shadowOf(module.gatt()).isConnected());
    }

    @Test
    public void failedServiceDiscoveryFailsTheConnect() {
        MTModule connecting = new MTModule();
        connecting.setMacAddress(PlayedModule.ADDRESS);
        manager.connect(connecting);
        shadowOf(module.gatt()).notifyConnection(PlayedModule.ADDRESS);
        // Discovery is failed by calling the shadow's callback directly; the connect then fails
        // without Connected ever being reported.
        shadowOf(module.gatt()).getGattCallback().onServicesDiscovered(module.gatt(), BluetoothGatt.GATT_FAILURE);
        PlayedModule.idle(0);

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_ConnectFailed), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void halfMatchingPrivateServiceFallsBackToTheStandardLayout() {
        module.data.getCharacteristics().remove(module.write);
        BluetoothGattService standard = standardService(BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PROPERTY_WRITE);
        // Without its write characteristic the data service no longer fits, so the service just
        // added, with a notify characteristic first and a write second, is chosen.
        MTModule connected = module.connect();

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected), states);
        assertEquals(standard.getUuid(), connected.getUuidEntity().getServiceUUID());
    }

    @Test
    public void serviceWithTwoWritesAndNoNotifyIsNotUsable() {
        module.services.remove(module.data);
        standardService(BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        module.connect();

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_ConnectFailed), states);
    }

    @Test
    public void emptySerialNumberIsKeptEmpty() {
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(Constants.SERIALNUMBER_CHARACTER_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, 0);
        serial.setValue(new byte[0]);
        module.info.addCharacteristic(serial);
        MTModule connected = module.connect();

        assertEquals("", connected.getSystemInfos().get(Constants.SERIALNUMBER));
    }

    @Test
    public void moduleOfAnotherMakerIsDisconnected() {
        module.manufacturer.setValue("Other Corp");
        // An unexpected manufacturer name yields Connected, then Disconnect, and a closed gatt.
        module.connect();

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected, ConnectionState.DeviceLinkStatus_Disconnect), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void linkLossIsReportedAsDisconnect() {
        MTModule connected = module.connect();
        shadowOf(module.gatt()).notifyDisconnection(PlayedModule.ADDRESS);
        PlayedModule.idle(0);

        assertEquals(ConnectionState.DeviceLinkStatus_Disconnect, connected.getConnectionState());
        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected, ConnectionState.DeviceLinkStatus_Disconnect), states);
    }

    @Test
    public void linkLossFromTheStacksThreadIsReportedOnTheKitsThread() throws InterruptedException {
        module.connect();
        Thread[] reportedOn = new Thread[1];
        manager.setModuleChangeConnection((m, state) -> reportedOn[0] = Thread.currentThread());
        // Link loss comes from a thread of its own, as it would from the stack; the report must
        // still arrive on the main looper's thread.
        Thread binder = new Thread(() -> shadowOf(module.gatt()).notifyDisconnection(PlayedModule.ADDRESS));
        binder.start();
        binder.join();
        PlayedModule.idle(0);

        assertEquals(Looper.getMainLooper().getThread(), reportedOn[0]);
    }

    @Test
    public void disconnectBeforeTheStacksLinkLossIsHandledReportsNothingMore() {
        MTModule connected = module.connect();
        shadowOf(module.gatt()).notifyDisconnection(PlayedModule.ADDRESS);
        // disconnect runs before the looper handles the posted link loss, so the pending
        // Disconnect report must be dropped.
        manager.disconnect(connected);
        PlayedModule.idle(0);

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected), states);
    }

    /** A service of the standard layout, one characteristic (with a CCCD) per property given. */
    private BluetoothGattService standardService(int... properties) {
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int property : properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), property, 0);
            // Every characteristic gets a CCCD whatever its property, so tests vary only the
            // properties.
            c.addDescriptor(new BluetoothGattDescriptor(Constants.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        // Tests call this before connect, so discovery sees the new service.
        module.services.add(service);
        return service;
    }
}
