/*
 * Manages Bluetooth LE modules as a process-wide singleton: it scans for advertising devices,
 * connects to chosen ones, sets up a usable data service on each, and routes notifications and
 * write results to per-module callbacks. Scan results and the GATT callbacks that do work are
 * posted to one Handler, so the scanned, connecting and connected maps and connectStates change on
 * that handler's thread. A connection goes from connect to the connected link state, then to
 * service discovery, where a private or standard service is enabled and onConnected reports
 * success, and then to system-information reads that set the firmware version and transport mode.
 * Failures, timeouts and drops end in removeDevice, which clears the address from all maps.
 */
package com.melrelix.modulekit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melrelix.modulekit.scanner.LegacyScanner;
import com.melrelix.modulekit.scanner.LollipopScanner;
import com.melrelix.modulekit.scanner.ScanResultCallback;
import com.melrelix.modulekit.adRecord.AdRecordStore;
import com.melrelix.modulekit.base.BaseBleManager;
import com.melrelix.modulekit.base.GattCallback;
import com.melrelix.modulekit.constants.Constants;
import com.melrelix.modulekit.constants.UuidEntity;
import com.melrelix.modulekit.enums.BluetoothState;
import com.melrelix.modulekit.enums.ConnectionState;
import com.melrelix.modulekit.enums.ServiceEnum;
import com.melrelix.modulekit.enums.TRANSMIT;
import com.melrelix.modulekit.enums.Version;
import com.melrelix.modulekit.interfaces.HandshakeCallback;
import com.melrelix.modulekit.interfaces.MTModuleListener;
import com.melrelix.modulekit.interfaces.ModuleChangeConnection;
import com.melrelix.modulekit.interfaces.OnReadConnectIntervalCallback;
import com.melrelix.modulekit.interfaces.ScanMTModuleCallback;
import com.melrelix.modulekit.interfaces.WriteCallback;
import com.melrelix.modulekit.utils.AdRecordParser;
import com.melrelix.modulekit.utils.Logger;
import com.melrelix.modulekit.utils.Tools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melrelix.modulekit.constants.Constants.FIRMWARE_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.FIRMWARE_SUPPORTDIS_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.HARDWARE_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.MANUFACTURER_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.MODLENUMBER_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.SERIALNUMBER_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.SOFTWARE_CHARACTER_UUID;
import static com.melrelix.modulekit.constants.Constants.SYSINFO_SERVICE_UUID;
import static com.melrelix.modulekit.constants.Constants.readConnIntervalCharact;

/**
 * serviceEnum and version are held once for the whole manager rather than per module, so discovery
 * or system-info reads for one device overwrite what another device last set.
 */
public class MTModuleManager {

    private static MTModuleManager sInstance;

    /**
     * Double-checked creation keeps one instance per process. Only the first caller's context is
     * used; later context arguments are ignored.
     */
    public static MTModuleManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MTModuleManager.class) {
                if (sInstance == null) {
                    sInstance = new MTModuleManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Holds the application context rather than the caller's context, so the singleton does not
     * keep a short-lived component such as an Activity alive.
     */
    private Context appContext;

    private MTModuleManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A single listener shared by all modules; any connection-interval read result, from whichever
     * device, goes to it.
     */
    private OnReadConnectIntervalCallback readConnectIntervalCallback;

    private ScanMTModuleCallback scanCallback;
    /**
     * Modules in order of first sighting. The same list object is passed to the scan callback each
     * second, so callers see it grow and be cleared in place.
     */
    private LinkedList<MTModule> scannedModules = new LinkedList<>();
    /**
     * Indexes scannedModules by MAC address so each address produces one MTModule; both
     * collections are cleared together.
     */
    private HashMap<String, MTModule> scannedModulesByAddress = new HashMap<>();

    /**
     * Holds a module from connect until removeDevice, including while it is connected; the data,
     * write and system-info callbacks look modules up here.
     */
    private HashMap<String, MTModule> connectingModulesByAddress = new HashMap<>();
    /**
     * Per-address link state using the state fields below: 1 while connecting, 2 once a service is
     * set up, -1 after a drop and -2 after a failed connect. Having an entry also marks the
     * address as still tracked.
     */
    private HashMap<String, Integer> connectStates = new HashMap<>();

    private final int connectTimeoutMillis = 15000;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance; all
     * posted work, the scan poll and connect timeouts run there.
     */
    private Handler handler = new Handler();
    /**
     * Reset to UnSopport at each service discovery, then set by whichever service setup succeeds
     * and refined later by system-info reads; onConnected copies its current value into the
     * module.
     */
    private ServiceEnum serviceEnum = ServiceEnum.UnSopport;

    /**
     * Written only by the firmware branch of handleSystemInfo.
     */
    private Version version = Version.UNDEFIND;

    /**
     * Filled by onConnected; onConnectionStateChange uses it to ignore repeated connected events
     * for a module that is already set up.
     */
    private HashMap<String, MTModule> connectedModulesByAddress = new HashMap<>();

    private ModuleChangeConnection moduleChangeConnection;

    public ModuleChangeConnection getModuleChangeConnection() {
        return moduleChangeConnection;
    }

    public void setModuleChangeConnection(ModuleChangeConnection moduleChangeConnection) {
        this.moduleChangeConnection = moduleChangeConnection;
    }

    /**
     * Adapter the scanners call; it forwards every result to onDeviceScanned, which moves the work
     * onto the handler thread.
     */
    private ScanResultCallback bleScanCallback = new ScanResultCallback() {
        @Override
        public void onDeviceScanned(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            MTModuleManager.this.onDeviceScanned(bluetoothDevice, rssi, scanRecord);
        }
    };

    /**
     * Records a scan result on the handler thread, so the scanned list and map are never changed
     * from the scanner's callback thread.
     */
    private void onDeviceScanned(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                String address = device.getAddress();
                Logger.info("acme_tag", device.getAddress());
                // First sighting of an address builds the full module, including parsed
                // advertising data and the ad-record store.
                if (!scannedModulesByAddress.containsKey(address)) {
                    MTModule s = new MTModule();
                    s.setRssi(rssi);
                    s.setMacAddress(address);
                    String name = device.getName();
                    // An empty or null device name is stored as "N/A", so listeners never get an
                    // empty name.
                    s.setName(TextUtils.isEmpty(name) ? "N/A" : name);
                    s.setLastUpdate(System.currentTimeMillis());
                    s.setScanRecord(scanRecord);
                    // optString gives an empty string when decodeAdvData finds no manufacturer
                    // data, and that string is used both as text and, after hex conversion, as the
                    // advertising bytes.
                    String manufacturerData = Tools.decodeAdvData(scanRecord).optString("manufacturerData");
                    s.setAdvertisingData(Tools.hexStringToByte(manufacturerData));
                    s.setManufacturerData(manufacturerData);
                    s.setRecordStore(new AdRecordStore(AdRecordParser.parseAdRecords(scanRecord)));
                    scannedModules.add(s);
                    scannedModulesByAddress.put(address, s);
                } else {
                    // Repeat sightings refresh only RSSI and timestamp; name, scan record and
                    // manufacturer data stay as first seen.
                    MTModule s = scannedModulesByAddress.get(address);
                    s.setRssi(rssi);
                    s.setLastUpdate(System.currentTimeMillis());
                }
            }
        });
    }


    /**
     * Returns NotSupported when the system lacks the BLE feature; otherwise reports whether the
     * default adapter is enabled.
     */
    public BluetoothState checkBluetoothState() {
        boolean bleSupport = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bleSupport) {
            return BluetoothState.BluetoothStateNotSupported;
        }
        if (appContext != null) {
            android.bluetooth.BluetoothManager bleManager = (android.bluetooth.BluetoothManager) appContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bleManager.getAdapter().isEnabled()) {
                return BluetoothState.BluetoothStatePowerOn;
            } else {
                return BluetoothState.BluetoothStatePowerOff;
            }
        }
        return BluetoothState.BluetoothStatePowerOff;
    }


    /**
     * Empties the scan results without stopping any running scan, so devices still advertising
     * reappear on their next sighting.
     */
    public void clear() {
        scannedModules.clear();
        scannedModulesByAddress.clear();
    }


    /**
     * Delegates to BaseBleManager, which holds the queued GATT operations.
     */
    public void clearAllOperation() {
        BaseBleManager.getInstance().clearAllOperation();
    }


    /**
     * A second connect for an address that is still tracked is ignored. Each module gets its own
     * connect timeout.
     */
    public void connect(MTModule module) {
        String address = module.getMacAddress();
        if (!connectingModulesByAddress.containsKey(address)) {
            // The state entry must exist before the connect starts, because
            // onConnectionStateChange ignores any address missing from connectStates.
            connectStates.put(address, stateConnecting);
            module.setConnectionState(ConnectionState.DeviceLinkStatus_Connecting);
            connectingModulesByAddress.put(address, module);
            BaseBleManager.getInstance().connectToDevice(appContext, address, gattCallback);
            // After 15000 ms without reaching the connected state, the timeout disconnects the
            // module and reports ConnectFailed. The module is the timeout's token.
            handler.postAtTime(connectTimeoutRunnable(module), module, SystemClock.uptimeMillis() + connectTimeoutMillis);
        }
    }

    /**
     * Cancels this module's pending timeout and drops the address from every map. No status is
     * reported to moduleChangeConnection, and later link events for the address are ignored
     * because connectStates no longer holds it.
     */
    public void disconnect(MTModule module) {
        String address = module.getMacAddress();
        handler.removeCallbacksAndMessages(module);
        removeDevice(address);
    }


    /**
     * While scanning, only the results are emptied and the running scan and callback are kept;
     * otherwise a new scan starts with the given callback.
     */
    public void reStartScan(final ScanMTModuleCallback callback) {
        if (scanning) {
            scannedModules.clear();
            scannedModulesByAddress.clear();
        } else {
            startScan(callback);
        }
    }


    /**
     * Replaces the shared interval listener; null turns off interval reporting.
     */
    public void setOnReadConnectIntervalCallback(OnReadConnectIntervalCallback readConnectIntervalCallback) {
        this.readConnectIntervalCallback = readConnectIntervalCallback;
    }


    /**
     * Polls once a second: hands the scanned list to the current callback and reposts itself, so
     * delivery continues until stopScan removes it.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanCallback != null) {
                scanCallback.onScannedMTModule(scannedModules);
            }
            handler.postDelayed(scanRunnable, 1000);
        }
    };


    /**
     * Clears earlier results and starts the 1000 ms poll. The poll is posted before the callback
     * is stored, but it runs later on the handler thread, so when startScan is called on that
     * thread it sees the new callback.
     */
    public void startScan(final ScanMTModuleCallback callback) {
        scanning = true;
        handler.post(scanRunnable);
        scanCallback = callback;
        scannedModules.clear();
        scannedModulesByAddress.clear();
        // Picks the scanner by API level; both get the same result adapter, so results look the
        // same either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LegacyScanner scanner = LegacyScanner.getInstance(appContext);
            scanner.start();
            scanner.setCallback(bleScanCallback);
        } else {
            LollipopScanner scanner = LollipopScanner.getInstance(appContext);
            scanner.start();
            scanner.setCallback(bleScanCallback);
        }
    }


    /**
     * Removes the pending poll, so the callback gets no further lists; the collected results are
     * kept until clear or the next startScan.
     */
    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanRunnable);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LegacyScanner scanner = LegacyScanner.getInstance(appContext);
            scanner.stop();
        } else {
            LollipopScanner scanner = LollipopScanner.getInstance(appContext);
            scanner.stop();
        }
    }

    /**
     * Builds a new timeout for each connect, bound to that module. It acts through disconnect,
     * which also removes the module's other pending handler work.
     */
    private Runnable connectTimeoutRunnable(final MTModule connectingModule) {
        return new Runnable() {
            @Override
            public void run() {
                // Acts on the module the timeout was posted for.
                if (connectingModule != null) {
                    disconnect(connectingModule);
                    if (moduleChangeConnection != null) {
                        moduleChangeConnection.onDeviceChangeStatus(connectingModule, ConnectionState.DeviceLinkStatus_ConnectFailed);
                    }
                }
            }
        };
    }

    /**
     * True between startScan and stopScan; reStartScan uses it to decide between clearing results
     * and starting a scan.
     */
    private boolean scanning = false;

    private int stateIdle = 0;
    private int stateConnecting = 1;
    private int stateConnected = 2;

    private int stateDisconnected = -1;
    private int stateConnectFailed = -2;

    /**
     * Handles link changes, discovery, reads, notifications and write results. Each callback that
     * does work moves it onto the handler before touching shared state.
     */
    private GattCallback gattCallback = new GattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Logger.debug("conn state", "change:" + status + " " + newState);
            // Posted to the handler, like the other callbacks, so the state maps and the listener
            // are only used on its thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A module already removed by disconnect or the connect timeout has nothing
                    // left to report; its link was closed on removal.
                    if (!connectStates.containsKey(gatt.getDevice().getAddress())) {
                        return;
                    }

                    // A second connected report for a module already set up is dropped, so
                    // discovery is not run twice.
                    MTModule module = connectedModulesByAddress.get(gatt.getDevice().getAddress());
                    if (module != null && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                        return;
                    }

                    // Only a successful status with connected or disconnected is handled in this
                    // branch; other states such as connecting return early and leave the link
                    // open.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothGatt.STATE_CONNECTED) {
                            // Reaching the connected state cancels this module's 15000 ms connect
                            // timeout. Success is only reported later, once a usable service is
                            // set up during discovery.
                            handler.removeCallbacksAndMessages(connectingModulesByAddress.get(gatt.getDevice().getAddress()));
                            Logger.info("STATE_STATE_CONNECTED");
                            // Discovery leads to onServicesDiscovered, where the connect is
                            // confirmed or failed.
                            gatt.discoverServices();
                            return;
                        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                            Logger.info("STATE_DISCONNECTED");
                            // The containsKey check above ensures an entry exists, so unboxing the
                            // state here cannot meet a missing value.
                            int state = connectStates.get(gatt.getDevice().getAddress());
                            // A drop before state 2 is a failed connect; a drop after it is a
                            // disconnect. For example, a link lost during discovery reports
                            // ConnectFailed.
                            if (state != stateConnected) {
                                // Maybe failed to connect
                                onConnectFailed(gatt.getDevice().getAddress(), new ModuleException(6201, "connect fail"));
                            } else {
                                // Disconnected
                                onDisconnected(gatt.getDevice().getAddress(), new ModuleException(6200, "disconnect"));
                            }
                        } else {
                            return;
                        }
                    } else {
                        Logger.info("STATE_CONNECTFAILED");
                        int state = connectStates.get(gatt.getDevice().getAddress());
                        if (state != stateConnected) {
                            // Maybe failed to connect
                            onConnectFailed(gatt.getDevice().getAddress(), new ModuleException(6201, "connect fail"));
                        } else {
                            // Disconnected
                            onDisconnected(gatt.getDevice().getAddress(), new ModuleException(6200, "disconnect"));
                        }
                    }
                    // Reached after the disconnected case or any non-success status, once the
                    // outcome has been reported and the address removed.
                    gatt.close();
                }
            });
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy) {

        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        boolean privateServiceSupport = false;
                        boolean defaultServiceSupport = false;

                        // Cleared before the scan so a value from an earlier device or connection
                        // cannot carry into this one.
                        serviceEnum = ServiceEnum.UnSopport;

                        List<BluetoothGattService> serviceList = gatt.getServices();
                        for (BluetoothGattService service : serviceList) {
                            UUID serviceUUID = service.getUuid();
                            //支持私有协议
                            for (int i = 0; i < Constants.PRIVATE_UUIDS.length; i++) {
                                // Each PRIVATE_UUIDS entry holds the service UUID at index 0 and
                                // the two characteristic UUIDs at indexes 1 and 2; entries are
                                // tried in order, and a matching entry that sets up ends the
                                // search for this service.
                                UUID[] privateUUIDs = Constants.PRIVATE_UUIDS[i];
                                if (privateUUIDs[0].equals(serviceUUID)) {
                                    privateServiceSupport = enablePrivateService(gatt, service, privateUUIDs);
                                    if (privateServiceSupport)
                                        break;
                                }
                            }
                            // The connection-interval service is read in the private pass for
                            // every service, whether or not a private layout matched.
                            if (serviceUUID != null && Constants.readConnIntervalService.equals(serviceUUID)) {
                                readConnectInterval(gatt, service);
                            }
                        }
                        // The standard layout is tried only when no private layout succeeded, and
                        // the loop stops at the first service that qualifies, so later services
                        // are neither tried nor checked for the interval.
                        if (!privateServiceSupport) {
                            for (BluetoothGattService service : serviceList) {
                                //支持系统协议
                                defaultServiceSupport = enableService(gatt, service);
                                if (defaultServiceSupport)
                                    break;
                                if (service.getUuid() != null && Constants.readConnIntervalService.equals(service.getUuid())) {
                                    readConnectInterval(gatt, service);
                                }
                            }
                        }
                        // With no usable service the connect fails, and the link is both
                        // disconnected and closed here.
                        if (!privateServiceSupport && !defaultServiceSupport) {
                            onConnectFailed(gatt.getDevice().getAddress(), new ModuleException(6201, "connect fail"));
                            gatt.disconnect();
                            gatt.close();
                        }

                    } else {
                        // Failed discovery fails the connect; removing the module closes the link.
                        onConnectFailed(gatt.getDevice().getAddress(), new ModuleException(6201, "connect fail"));
                    }
                }
            });

        }

        // Queues one read of the interval characteristic through BaseBleManager; its result
        // arrives in onCharacteristicRead and goes to the shared listener.
        private void readConnectInterval(BluetoothGatt gatt, BluetoothGattService service) {
            List<BluetoothGattCharacteristic> gattCharacteristicList = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : gattCharacteristicList) {
                if (characteristic.getUuid().equals(readConnIntervalCharact)) {
                    BaseBleManager.getInstance().readCharacteristic(gatt.getDevice().getAddress(), service.getUuid(), characteristic.getUuid());
                    break;
                }
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            //连接中去读取连接间隔以外的其它特征
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed read is reported only for the interval characteristic; failed
                    // system-info reads are dropped.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (characteristic.getUuid().equals(readConnIntervalCharact)) {
                            Logger.info("onCharacterRead: " + Arrays.toString(characteristic.getValue()));
                            if (readConnectIntervalCallback != null) {
                                readConnectIntervalCallback.readSuccess(characteristic.getValue());
                            }
                        } else {
                            handleSystemInfo(gatt, characteristic);
                        }
                    } else {
                        if (characteristic.getUuid().equals(readConnIntervalCharact)) {
                            if (readConnectIntervalCallback != null) {
                                readConnectIntervalCallback.readFailure();
                            }
                        }
                    }
                }
            });
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // The bytes are copied out here, on the callback thread, so a later notification on
            // the same characteristic cannot replace them before the posted delivery runs.
            final byte[] value = characteristic.getValue();
            Logger.info("char_tag", "CharacteristicChanged data_length:" + value.length);
            // Delivery runs 20 ms later and looks the module up at that time, so data arriving
            // just before a removal is not delivered.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MTModule module = connectingModulesByAddress.get(gatt.getDevice().getAddress());
                    if (module != null) {
                        MTModuleListener listener = module.getMTModuleListener();
                        if (listener != null) {
                            listener.didReceiveData(value);
                        }
                    }
                }
            }, 20);
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Logger.debug("char_tag", "CharacteristicWrite " + status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MTModule module = connectingModulesByAddress.get(gatt.getDevice().getAddress());
                    if (module != null) {
                        // A pending handshake callback takes precedence: each write result is
                        // given to one handshake callback if any is queued, and otherwise to one
                        // write callback.
                        HandshakeCallback callback = module.pollHandshakeCallback();
                        if (callback != null) {
                            callback.handshake(status == BluetoothGatt.GATT_SUCCESS);
                        } else {
                            WriteCallback writeCallback = module.pollWriteCallback();
                            if (writeCallback != null) {
                                writeCallback.write(status == BluetoothGatt.GATT_SUCCESS, null);
                            }
                        }

                    }
                }
            });

        }


        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }


        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Logger.info("onMtuChanged " + mtu + " " + status);
        }
    };


    /**
     * Applies one system-info read to the module's info map and, for firmware and transport-mode
     * values, to the manager's version and serviceEnum.
     */
    private void handleSystemInfo(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        MTModule module = connectingModulesByAddress.get(gatt.getDevice().getAddress());
        if (characteristic.getUuid().equals(MANUFACTURER_CHARACTER_UUID)) {
            String manufacturer = characteristic.getStringValue(0);
            if (module != null) {
                HashMap<String, String> systemInfos = module.getSystemInfos();
                systemInfos.put(Constants.MANUFACTURER, manufacturer);
            }
            // A manufacturer string without the expected maker text ends the link as a disconnect,
            // so the listener sees Disconnect, not ConnectFailed. The check runs even when no
            // module is tracked.
            if (!manufacturer.contains("Acme Devices")) {
                onDisconnected(gatt.getDevice().getAddress(), new ModuleException(6201, "connect fail"));
                gatt.disconnect();
                gatt.close();
            }
        } else if (characteristic.getUuid().equals(MODLENUMBER_CHARACTER_UUID)) {
            // Model, hardware and software values are dropped when the address is no longer
            // tracked.
            if (null == module) return;
            HashMap<String, String> systemInfos = module.getSystemInfos();
            String model = characteristic.getStringValue(0);
            systemInfos.put(Constants.MODLENUMBER, model);
        } else if (characteristic.getUuid().equals(SERIALNUMBER_CHARACTER_UUID)) {
            String serialNumber = characteristic.getStringValue(0);
            if (module != null) {
                HashMap<String, String> systemInfos = module.getSystemInfos();
                // Drops the final character of the serial string. For example, a 13-character
                // value keeps its first 12; an empty value stays empty.
                systemInfos.put(Constants.SERIALNUMBER, serialNumber.substring(0, Math.max(0, serialNumber.length() - 1)));
            }
        } else if (characteristic.getUuid().equals(HARDWARE_CHARACTER_UUID)) {
            if (null == module) return;
            HashMap<String, String> systemInfos = module.getSystemInfos();
            String hardware = characteristic.getStringValue(0);
            systemInfos.put(Constants.HARDWARE_VERSION, hardware);
        } else if (characteristic.getUuid().equals(FIRMWARE_CHARACTER_UUID)) {
            String  firmware = characteristic.getStringValue(0);
            if (module != null) {
                HashMap<String, String> systemInfos = module.getSystemInfos();
                systemInfos.put(Constants.FIRMWARE_VERSION, firmware);
            }
            Logger.debug("MTModuleManager","readSysInfo firmware = " + firmware);
            // Uses the first x.y.z number found anywhere in the string; for example "V2.4.1 build"
            // yields "2.4.1". With no match, version becomes VERSIONBASE and serviceEnum is left
            // as it was.
            Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+");
            Matcher matcher = pattern.matcher(firmware);
            if (matcher.find()) {
                String group = matcher.group(0);
                Logger.debug("acme_data", group);
                String[] split = group.split("\\.");
                // Traced examples: 1.5.0 gives VERSIONBASE with Once; 1.5.3 fails the first test
                // because the patch is not 0 and gives VERSION1_6_0 with Dis; 2.2.5 gives
                // VERSIONBASE with Once; 3.4.0 gives VERSION3_1_0 with Dis.
                if ((Integer.parseInt(split[0]) == 0 && Integer.parseInt(split[1]) <= 9 && Integer.parseInt(split[2]) <= 7)
                        || (Integer.parseInt(split[0]) == 1 && Integer.parseInt(split[1]) < 6 && Integer.parseInt(split[2]) == 0)) {
                    version = Version.VERSIONBASE;
                   serviceEnum = ServiceEnum.Once;
                } else if (Integer.parseInt(split[0]) == 1 && Integer.parseInt(split[1]) <= 99) {
                    version = Version.VERSION1_6_0;
                    serviceEnum = ServiceEnum.Dis;
                } else if (Integer.parseInt(split[0]) == 2 && Integer.parseInt(split[1]) < 3) {
                    version = Version.VERSIONBASE;
                    serviceEnum = ServiceEnum.Once;
                } else if (Integer.parseInt(split[0]) == 2 && Integer.parseInt(split[1]) <= 99) {
                    version = Version.VERSION2_3_0;
                    serviceEnum = ServiceEnum.Dis;
                } else if (Integer.parseInt(split[0]) == 3 && Integer.parseInt(split[1]) < 1) {
                    version = Version.VERSIONBASE;
                    serviceEnum = ServiceEnum.Once;
                } else if (Integer.parseInt(split[0]) == 3 && Integer.parseInt(split[1]) <= 99) {
                    version = Version.VERSION3_1_0;
                    serviceEnum = ServiceEnum.Dis;
                } else {
                    // Any other major number, such as 4.0.0, sets VERSION3_1_0 but keeps
                    // serviceEnum as it was.
                    version = Version.VERSION3_1_0;
                }
            }else{
                version = Version.VERSIONBASE;
            }
        } else if (characteristic.getUuid().equals(SOFTWARE_CHARACTER_UUID)) {
            if (null == module) return;
            HashMap<String, String> systemInfos = module.getSystemInfos();
            String software = characteristic.getStringValue(0);
            systemInfos.put(Constants.SOFTWARE_VERSION, software);
        } else if (characteristic.getUuid().equals(FIRMWARE_SUPPORTDIS_CHARACTER_UUID)) {
            // The transport-mode string sets serviceEnum when it equals one of the two TRANSMIT
            // values; any other string leaves it unchanged.
            String stringValue = characteristic.getStringValue(0);
            Logger.debug("MTModuleManager","readSysInfo stringValue = " + stringValue);
            if (stringValue.equals(TRANSMIT.TRANSMIT_LEAGCY.getTransmit())) {
                 serviceEnum = ServiceEnum.Once;
            } else if (stringValue.equals(TRANSMIT.TRANSMIT_SUBPACKAGE.getTransmit())) {
                serviceEnum = ServiceEnum.Dis;
            }
            if (module != null) {
                // Only the Dis mode is pushed into the module here, after onConnected has already
                // copied serviceEnum; the raw mode string is stored whatever its value.
                if (serviceEnum == ServiceEnum.Dis) {
                    module.setServiceEnum(ServiceEnum.Dis);
                }
                module.setTransportMode(stringValue);
            }
        }
    }

    /**
     * Drops the address from the state, connecting and connected maps and asks BaseBleManager to
     * disconnect it. Afterwards every later callback for the address finds nothing to act on.
     */
    private void removeDevice(String address) {
        connectStates.remove(address);
        connectingModulesByAddress.remove(address);
        BaseBleManager.getInstance().disconnectDevice(address);
        connectedModulesByAddress.remove(address);
    }

    /**
     * The module is read before removeDevice, because removal deletes it from the map. Its pending
     * timeout and queued writes are discarded before the Disconnect status is reported.
     */
    private void onDisconnected(String address, ModuleException error) {
        connectStates.put(address, stateDisconnected);
        MTModule module = connectingModulesByAddress.get(address);
        removeDevice(address);
        if (module != null) {
            handler.removeCallbacksAndMessages(module);
            module.getWriteQueue().clear();
            module.setConnectionState(ConnectionState.DeviceLinkStatus_Disconnect);
            if (moduleChangeConnection != null) {
                moduleChangeConnection.onDeviceChangeStatus(module, ConnectionState.DeviceLinkStatus_Disconnect);
            }
        }
    }

    /**
     * Expects the address in connectingModulesByAddress, which holds from connect until removal.
     * The module keeps that entry and also gains one in connectedModulesByAddress.
     */
    private void onConnected(String address, UuidEntity uuidEntity) {
        MTModule module = connectingModulesByAddress.get(address);
        module.setConnectionState(ConnectionState.DeviceLinkStatus_Connected);
        module.setServiceEnum(serviceEnum);
        module.setUuidEntity(uuidEntity);
        connectedModulesByAddress.put(address, module);
        if (moduleChangeConnection != null) {
            moduleChangeConnection.onDeviceChangeStatus(module, ConnectionState.DeviceLinkStatus_Connected);
        }
    }

    /**
     * Sets up a service that has one notify and one write characteristic.
     */
    private boolean enableService(final BluetoothGatt gatt, BluetoothGattService service) {
        // Counts characteristics whose property value exactly equals notify, write,
        // write-without-response or both write kinds; notify ones become the notify UUID and the
        // others the write UUID.
        UuidEntity uuidEntity = new UuidEntity();
        int result = 0;
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            // The comparison is exact, so extra flags exclude a characteristic: 0x10 (notify)
            // qualifies, while 0x12 (notify plus read) does not.
            if (characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    || characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_WRITE
                    || characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    || characteristic.getProperties() == (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
                result++;
                uuidEntity.setServiceUUID(service.getUuid());
                if (characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    uuidEntity.setNotifyUUID(characteristic.getUuid());
                } else {
                    uuidEntity.setWriteUUID(characteristic.getUuid());
                }
            }
        }
        // Exactly two qualifying characteristics, one notify and one write, are required; a service
        // with three or more is rejected.
        if (result == 2 && uuidEntity.getNotifyUUID() != null && uuidEntity.getWriteUUID() != null) {
            // A standard service starts as Dis, turning to Once below when the device has no
            // system-info service.
            serviceEnum = ServiceEnum.Dis;
            BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(uuidEntity.getNotifyUUID());
            if (gattCharacteristic != null) {
                gatt.setCharacteristicNotification(gattCharacteristic, true);//方法必须要写
                // The first descriptor of the notify characteristic is taken as its client
                // configuration, and the enable-notification write is queued through
                // BaseBleManager rather than written directly.
                BluetoothGattDescriptor clientConfig = gattCharacteristic.getDescriptors().get(0);// 获取这个特征的cccd设置
                if (clientConfig != null) {
                    // Descriptor 启动读写操作，成功后回调到onDescriptorRead()或onDescriptorWrite()
                    BaseBleManager.getInstance().writeDescriptor(gatt.getDevice().getAddress(), uuidEntity.getServiceUUID(),
                            uuidEntity.getNotifyUUID(), Constants.CCCD, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            }
            // Blocks the handler thread for 20 ms after queuing the descriptor write and before
            // queuing the system-info reads.
            SystemClock.sleep(20);
            BluetoothGattService systemService = gatt.getService(SYSINFO_SERVICE_UUID);
            if (systemService != null) {
                List<BluetoothGattCharacteristic> systemCharacteristics = systemService.getCharacteristics();
                // Every characteristic of the system-info service is read; each result reaches
                // handleSystemInfo through onCharacteristicRead after onConnected has already
                // reported success.
                for (BluetoothGattCharacteristic sysCharacteristic : systemCharacteristics) {
                    BaseBleManager.getInstance().readCharacteristic(gatt.getDevice().getAddress(), SYSINFO_SERVICE_UUID, sysCharacteristic.getUuid());
                }
            } else {
                 serviceEnum = ServiceEnum.Once;
                Logger.info("sysInfo null");
            }
            // State 2 is set before success is reported, so any later drop is classed as a
            // disconnect rather than a failed connect.
            connectStates.put(gatt.getDevice().getAddress(), stateConnected);
            Logger.info("STATE_CONNECTED");
            onConnected(gatt.getDevice().getAddress(), uuidEntity);
            return true;
        }
        return false;
    }

    /**
     * Sets up a private protocol service whose characteristics are listed in uuids.
     */
    private boolean enablePrivateService(final BluetoothGatt gatt, BluetoothGattService service, UUID[] uuids) {
        // Characteristics are matched by the UUIDs in uuids rather than by their properties; a
        // matched one whose property value is exactly notify becomes the notify UUID and the other
        // the write UUID.
        UuidEntity uuidEntity = new UuidEntity();
        int result = 0;
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            UUID uuid = characteristic.getUuid();
            if (uuids[1].equals(uuid) || uuids[2].equals(uuid)) {
                result++;
                uuidEntity.setServiceUUID(service.getUuid());
                if (characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    uuidEntity.setNotifyUUID(characteristic.getUuid());
                } else {
                    uuidEntity.setWriteUUID(characteristic.getUuid());
                }
            }
        }
        // Two matches are enough to accept the service; a missing service or notify UUID only
        // skips enabling notifications, and setup still counts as successful.
        if (result == 2) {
            serviceEnum = ServiceEnum.Once;
            BluetoothGattService gattService = gatt.getService(uuidEntity.getServiceUUID());
            if (gattService == null || uuidEntity.getNotifyUUID() == null) {
                Logger.info("isHasService service or notifyUUID is null");
            } else {
                BluetoothGattCharacteristic notifyCharacteristic = gattService.getCharacteristic(uuidEntity.getNotifyUUID());
                if (notifyCharacteristic != null) {
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);//方法必须要写
                    // Unlike the standard path, the client configuration descriptor is looked up
                    // by the CCCD UUID rather than by position.
                    BluetoothGattDescriptor clientConfig = notifyCharacteristic.getDescriptor(Constants.CCCD);
                    if (clientConfig != null) {
                        // Descriptor 启动读写操作，成功后回调到onDescriptorRead()或onDescriptorWrite()
                        BaseBleManager.getInstance().writeDescriptor(gatt.getDevice().getAddress(), uuidEntity.getServiceUUID(),
                                uuidEntity.getNotifyUUID(), Constants.CCCD, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                }
            }
            SystemClock.sleep(20);
            // The system-info reads are queued as in the standard path, but serviceEnum stays Once
            // whether or not that service exists.
            BluetoothGattService systemService = gatt.getService(SYSINFO_SERVICE_UUID);
            if (systemService != null) {
                List<BluetoothGattCharacteristic> systemCharacteristics = systemService.getCharacteristics();
                for (BluetoothGattCharacteristic sysCharacteristic : systemCharacteristics) {
                    BaseBleManager.getInstance().readCharacteristic(gatt.getDevice().getAddress(), SYSINFO_SERVICE_UUID, sysCharacteristic.getUuid());
                }
            } else {
                Logger.info("sysInfo null");
            }
            connectStates.put(gatt.getDevice().getAddress(), stateConnected);
            Logger.info("STATE_CONNECTED");
            onConnected(gatt.getDevice().getAddress(), uuidEntity);
            return true;
        }
        // A half-matching private service only returns false, so the standard layout can still be
        // tried; discovery reports the failure when nothing qualifies.
        return false;
    }

    /**
     * Like onDisconnected, but reports ConnectFailed. Reached from a failed link change, failed
     * discovery or no usable service; the connect timeout reports ConnectFailed itself through
     * disconnect.
     */
    private void onConnectFailed(String address, ModuleException error) {
        connectStates.put(address, stateConnectFailed);
        MTModule module = connectingModulesByAddress.get(address);
        removeDevice(address);
        if (module != null) {
            handler.removeCallbacksAndMessages(module);
            module.getWriteQueue().clear();
            module.setConnectionState(ConnectionState.DeviceLinkStatus_ConnectFailed);
            if (moduleChangeConnection != null) {
                moduleChangeConnection.onDeviceChangeStatus(module, ConnectionState.DeviceLinkStatus_ConnectFailed);
            }
        }
    }
}
