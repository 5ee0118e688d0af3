package com.melrelix.modulekit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.melrelix.modulekit.enums.ConnectionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        manager.setModuleChangeConnection((m, state) -> states.add(state));
    }

    // Writes

    @Test
    public void writeWithoutWriteUuidFailsAtOnceWith60451() {
        ModuleException[] error = new ModuleException[1];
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
        assertNull(module.write.getValue());

        module.interval.setValue(PlayedModule.INTERVAL);
        shadowOf(module.gatt()).readIncomingCharacteristic(module.interval);
        PlayedModule.idle(0);
        assertArrayEquals(new byte[]{3}, module.write.getValue());
        assertTrue(result[0]);
    }

    @Test
    public void writeRefusedByTheStackCallsBackFailure() {
        MTModule connected = module.connect();
        shadowOf(module.gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        boolean[] result = {true};
        connected.writeData(new byte[]{4}, (success, e) -> result[0] = success);
        PlayedModule.idle(0);

        assertFalse(result[0]);
    }

    // Connecting

    @Test
    public void connectFailsWithoutUsableService() {
        module.services.remove(module.data);
        module.connect();

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_ConnectFailed), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void connectFailsWhenTheModuleDoesNotAnswerIn15s() {
        MTModule silent = new MTModule();
        silent.setMacAddress(PlayedModule.ADDRESS);
        manager.connect(silent);
        PlayedModule.idle(14999);
        assertTrue(states.isEmpty());

        PlayedModule.idle(1);
        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_ConnectFailed), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void moduleOfAnotherMakerIsDisconnected() {
        module.manufacturer.setValue("Other Corp");
        module.connect();

        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected, ConnectionState.DeviceLinkStatus_Disconnect), states);
        assertTrue(shadowOf(module.gatt()).isClosed());
    }

    @Test
    public void linkLossIsReportedAsDisconnect() {
        MTModule connected = module.connect();
        shadowOf(module.gatt()).notifyDisconnection(PlayedModule.ADDRESS);

        assertEquals(ConnectionState.DeviceLinkStatus_Disconnect, connected.getConnectionState());
        assertEquals(Arrays.asList(ConnectionState.DeviceLinkStatus_Connected, ConnectionState.DeviceLinkStatus_Disconnect), states);
    }
}
