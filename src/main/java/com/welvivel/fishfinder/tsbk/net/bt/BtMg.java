/*
 * Keeps one Bluetooth link to the fish-finder module through the IBridge adapter, shared as a
 * single instance from getBT. Callers run onInit and then onStart. From then on, adapter callbacks
 * drive the cycle: scan, pick a found device by its saved MAC or by name, post a delayed connect,
 * then find the GATT service. The connect message also starts a writer thread that drains
 * mWriteList and a reader thread that passes frames from mReadList to FishService. The volatile
 * bRun flag keeps both threads running and blocks a second connect attempt, and closeBle clears
 * it. While a UI EventReceiver is set, the callbacks pass events to it instead of running the
 * automatic scan-and-connect steps.
 */
package com.welvivel.fishfinder.tsbk.net.bt;

import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter.DataReceiver;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter.EventReceiver;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.welvivel.fishfinder.info.BLEDataInfo;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.net.INet;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import java.util.List;
import java.util.Vector;

/**
 * Registers itself as both event and data receiver in getIVTBluetoothAdapter, so every adapter
 * callback lands in the overrides below.
 */
public class BtMg extends INet implements EventReceiver, DataReceiver {
    private static final String TAG = "BtMg";
    private BluetoothIBridgeAdapter mAdapter;// IBridge Api
    /**
     * Null by default; setIBtReceive sets it, and while it is set the callbacks forward to it and
     * skip automatic rescans and service lookup.
     */
    private EventReceiver iReceive;// 接口
    /**
     * Passed to NDK.setBtDevType in onInit.
     */
    public static final int BT_DEV_BR = 0x03;// 设备类型
    /**
     * Created on the first getBT call and then returned to every caller.
     */
    private static BtMg instance = null;
    /**
     * Null means not loaded yet; getCurrentMac fills it from preferences, with "" when no MAC was
     * saved.
     */
    private String sCurrentMac = null; // 连接设备的mac地址
    private BluetoothIBridgeDevice mDevice = null;  //设备
    private E_CONN_STATE     eBleConnState  = E_CONN_STATE.DISCONN ; //连接状态
    /**
     * Filled by write(PkgInfo), consumed by the writer thread and cleared by the timeout handler
     * and onClose; a Vector, so each single operation is synchronized.
     */
    private static Vector<PkgInfo> mWriteList = new Vector<PkgInfo>(); // 写入链表
    /**
     * Filled by onDataReceived on the adapter's callback thread and emptied by the reader thread.
     */
    private static Vector<BLEDataInfo> mReadList = new Vector<BLEDataInfo>(); // 读取链表
    /**
     * True from the moment startConnBLE picks a device until closeBle or a writer exception; both
     * worker loops check it on every pass.
     */
    private static volatile boolean bRun = false; // 运行状态
    /**
     * 0 means onDeviceFound accepts only the saved MAC; the timeout message sets 1 so devices are
     * accepted by name; onInit and onClose reset it.
     */
    private int bConnOutTime = 0; // 连接超时
    /**
     * Set by onStart and cleared by onClose; callbacks rescan on their own only while it is true.
     */
    private static boolean bAppRuning = false; //程序的运行状态 ，如果程序不运行，广播无效
    /**
     * Scan length passed to bleStartScan, in whatever unit the adapter uses.
     */
    public static final int BT_SCAN_TIME  = 60;  
    
    //Service UUID
    private static final String IVT_GATT_SERVICE_UUID = "0000ff00-0000-1000-8000-00805f9b34fb";

	//Characteristic notify for notification
	private static final String IVT_GATT_NOTIFY_CHARC_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
	
	//Characteristic write for write
	private static final String IVT_GATT_WRITE_CHARC_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";
    

    // 设备连接状态
    public static enum E_CONN_STATE {
        CONN,
        DISCONN;
    }

    /**
     * Creates the instance on first call; later calls return the same object and its shared state.
     */
    public static BtMg getBT() {
        if (instance == null) {
            instance = new BtMg();
        }
        return instance;
    }

    /**
     * Obtains and registers the adapter and resets connection state; onStart returns false unless
     * this ran first.
     */
    public boolean onInit() {
        mAdapter = getIVTBluetoothAdapter();
        eBleConnState    = E_CONN_STATE.DISCONN;
        NDK.setBtDevType(BT_DEV_BR);
        bConnOutTime = 0;
        return true;
    }

    /**
     * Fails with a toast when the adapter is null, which happens before onInit or after onClose.
     */
    public boolean onStart() {
        if (mAdapter==null) {
        	Log.i(TAG, "BLE onStart mAdapter = null ...");
        	Toast.makeText(ContextUtil.getContext()	,"Ble mAdapter = null ", Toast.LENGTH_LONG).show();
        	return false;
        }
        bAppRuning = true;
        bleScan();
        return true;
    }

    /**
     * Starting the scan and calling startConnBLE together means that, with no target yet, a 10
     * second timeout runs alongside the scan.
     */
    public void bleScan() {
    	if (mAdapter != null) {
			mAdapter.bleStartScan(BT_SCAN_TIME);
		}
    	startConnBLE();
    }
    
    /**
     * The bRun check makes repeated calls from scans and device callbacks do nothing once a device
     * has been chosen.
     */
    private boolean startConnBLE() {
       
        try {
        	if (bRun) {
        		return true;
			}
            Log.i(TAG, "BLE startBle ..." + bRun);
            // With a target device, any pending timeout (UI_MSG_BT_OUT_TIME) and earlier connect
            // (UI_MSG_BT_RESET) are cancelled and a connect is posted after 200 ms; without one, a
            // 10 second timeout is armed.
            if (mDevice!=null) {//连接设备
            	bRun = true;
				HandlerMg.getOb().removeUIMessage(HandlerMg.UI_MSG_BT_OUT_TIME);
				HandlerMg.getOb().removeUIMessage(HandlerMg.UI_MSG_BT_RESET);
				HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_BT_RESET, 200, call);
			} else {          //建立连接时间超时          	
				HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_BT_OUT_TIME, 10 * 1000, call);				
			} 
			return true;
        } catch (Exception e) {
        	e.printStackTrace();
        	 bRun = false;
           return false;
        }
    }

    @Override
    public void onBluetoothOn() {    
    	Log.i(TAG, "BLE onBluetoothOn ");
        if (iReceive != null) {
            iReceive.onBluetoothOn();
        }
    }

    @Override
    public void onBluetoothOff() {
    	Log.i(TAG, "BLE onBluetoothOff ");
        // Closes first, so the worker threads stop and the device reference is released before any
        // rescan or forwarding.
        closeBle();
        if (iReceive != null) {
            iReceive.onBluetoothOff();
        } else {
            if (bAppRuning) {
            	bleScan();
             }
           
        }
    }
    @Override
    public void onDiscoveryFinished() {
    		Log.i(TAG, "BLE onDiscoveryFinished ");
        if (iReceive != null) {                   //界面切换，调用
            iReceive.onDiscoveryFinished();
        } else {
            // While disconnected, each finished scan starts another BLE scan; if bleStartScan
            // returns false, classic discovery is used, so searching continues until a connection
            // is made.
            if (eBleConnState==E_CONN_STATE.DISCONN&&bAppRuning) {
            	if (this.getIVTBluetoothAdapter()!=null) {
            		if (!this.getIVTBluetoothAdapter().bleStartScan(BT_SCAN_TIME))
            			this.getIVTBluetoothAdapter().startDiscovery();
				}
			}
        }
    }
    @Override    
    public void onDeviceBonding(BluetoothIBridgeDevice device) {
    	Log.i(TAG, "BLE onDeviceBonding ");
        if (iReceive != null) {
            iReceive.onDeviceBonding(device);
        }
    }
    @Override
    public void onDeviceBonded(BluetoothIBridgeDevice device) {
    	Log.i(TAG, "BLE onDeviceBonded ");
        if (iReceive != null) {
            iReceive.onDeviceBonded(device);
        }
    }
    @Override
    public void onDeviceBondNone(BluetoothIBridgeDevice device) {
    	Log.i(TAG, "BLE onDeviceBondNone ");
        if (iReceive != null) {
            iReceive.onDeviceBondNone(device);
        } 
    }
    @Override
    public void onDeviceFound(BluetoothIBridgeDevice device) {
        try {
            if (iReceive != null) {
                iReceive.onDeviceFound(device);
            } else {            
                // Example: with saved MAC "0A:1B:.." and bConnOutTime 0, only that address is
                // taken. With no saved MAC, or after a timeout set bConnOutTime to 1, any device
                // whose name contains one of the three markers becomes the new saved target
                // through setConnDev.
                if (eBleConnState == E_CONN_STATE.DISCONN && bAppRuning ) {
                    String sMac = getCurrentMac();
                    if (!sMac.equals("") && bConnOutTime != 1)//过滤连接
                    {
                        if (sMac.equals(device.getDeviceAddress())) {
                            mDevice = device;
                            startConnBLE();
                        }
                    } else                               //从界面连接并做为当前连接设备，次过滤
                    {
                    	// A device with a null name throws here; the outer catch skips that
                    	// device.
                    	int iFind = device.getDeviceName().indexOf("Joylog");
                    	int iFindBlu = device.getDeviceName().indexOf("BLU");
                    	int iFindFishFinderJC = device.getDeviceName().indexOf("TSBK");
                        if (iFind > -1 ||  iFindBlu> -1||iFindFishFinderJC>-1)//蓝牙设备
                        {
                            setConnDev(device);
                            mDevice = device;
                            startConnBLE();
                        }
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    @Override
    public void onDeviceConnected(BluetoothIBridgeDevice device) {
    	Log.i(TAG, "BLE onDeviceConnected ");
        // The writer thread sends only while the state is CONN, so it must be set before service
        // lookup.
        eBleConnState = E_CONN_STATE.CONN;
        ConfigInfo.eConnState = EConnState.connect;
        if (iReceive != null) {
            iReceive.onDeviceConnected(device);
        } else {
        	 // Without a UI receiver, the service lookup runs here and arms a timeout if the
        	 // service is missing.
        	 getGattServices(device);
        }
    }
    @Override
    public void onDeviceDisconnected(BluetoothIBridgeDevice device, String reason) {
    	Log.i(TAG, "BLE onDeviceDisconnected ");
        // closeBle stops both worker threads; the rescan below then searches for the target again.
        closeBle();
        if (iReceive != null) {
            iReceive.onDeviceDisconnected(device, reason);
        } else {
            if (bAppRuning) {
            	 bleScan();
            }
        }
    }
    @Override
    public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String reason) {
    	Log.i(TAG, "BLE onDeviceConnectFailed ");
    	Toast.makeText(ContextUtil.getContext()	,"Ble Connect failed ", Toast.LENGTH_LONG).show();
        if (iReceive != null) {
            iReceive.onDeviceConnectFailed(device, reason);
        } else {           
            // Clearing bRun here lets the next startConnBLE choose a device again.
            closeBle(); 
            if (bAppRuning) {
            	 bleScan();
            }
        }
    }
    @Override
    public void onWriteFailed(BluetoothIBridgeDevice device, String reason) {
    	Log.i(TAG, "BLE onWriteFailed ");
    	Toast.makeText(ContextUtil.getContext()	,"Ble Write failed ", Toast.LENGTH_LONG).show();
        if (iReceive != null) {
            iReceive.onWriteFailed(device, reason);
        }
    }
    @Override
    public void onLeServiceDiscovered(BluetoothIBridgeDevice device, String reason) {
    	Log.i(TAG, "BLE onLeServiceDiscovered ");
        if (iReceive != null) {
            iReceive.onLeServiceDiscovered(device, reason);
        }
    } 
    
    /**
     * Walks the device's GATT services for the IVT service; a null list counts as not found, so
     * the 5 second timeout is armed.
     */
    private void getGattServices(BluetoothIBridgeDevice device) {
   boolean bFind = false;
List<BluetoothGattService> list = device.getGattServices();
if (list != null) {
	for (int i = 0; i < list.size(); i++) {
		BluetoothGattService service = list.get(i);
		String suuid = service.getUuid().toString();
		Log.i(TAG, "BLE suuid="+suuid);
		// The IVT service UUID selects the notify and write characteristics; if it is absent, a 5
		// second timeout (UI_MSG_BT_OUT_TIME) is armed below as a failed connection, which closes
		// the link.
		if (IVT_GATT_SERVICE_UUID.equals(suuid)) {
			bFind = true;
			// Names the service and its notify and write characteristics to the adapter for this
			// device.
			mAdapter.bleSetTargetUUIDs(device, IVT_GATT_SERVICE_UUID, IVT_GATT_NOTIFY_CHARC_UUID, IVT_GATT_WRITE_CHARC_UUID);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAdapter.bleSetMtu(device, 20);
			} else {
				mAdapter.bleSetMtu(device, 20);
			}
		}
	}
	Log.i(TAG, "BLE list size="+list.size());
}
				if (!bFind) {
					// 未找到目标服务，按连接超时处理
					HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_BT_OUT_TIME, 5 * 1000, call);
				}
			
	}
   

  
    /**
     * 接收数据
     *
     * @param data
     * @param len
     */
    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int len) {
        // Copies len bytes into a new BLEDataInfo; if len exceeds its dt array, the exception is
        // caught and the frame is dropped.
        if (len > 0 && data != null) {
            try {
                BLEDataInfo info = new BLEDataInfo();
                for (int i = 0; i < len; i++) {
                    info.dt[i] = data[i];
                }
                info.len = len;
                mReadList.add(info);               
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Handles only the head of the queue on each pass. A packet is sent when nOutTime ms have
     * passed since nUseTime, and each send uses up one of its nCount tries. Example: nCount 3 and
     * nOutTime 500 with bReset gives up to three sends about 500 ms apart; after the third send
     * the count is 0, the packet is removed and reported with setNetState(2, nIndex).
     */
    private void write() {
        new Thread() {
            public void run() {
                super.run();
                PkgInfo info = null;
                Log.i(TAG, "BLE start write,state=" + bRun + ",size=" + mWriteList.size());
                // Ends once closeBle, a timeout or an exception here clears bRun.
                while (bRun) {
                    try {                   	
                        if (mWriteList.size() > 0) {
                            info = mWriteList.get(0);
                            if (info == null) {
                                removePkg(0, 0);
                                continue;
                            }
                            // remove() sets bRemove through removePkg, and the packet is dropped
                            // once it reaches the head.
                            if (info.bRemove) {
                                removePkg(0, 0);
                                continue;
                            }
                            if (info.nCount > 0) {
                                if (info.nOutTime <= (System.currentTimeMillis() - info.nUseTime)) {
                                    info.nCount--;
                                    info.nUseTime = System.currentTimeMillis();
                                    info.bSend = true;
                                }
                                if (info.bSend) {
                                    info.bSend = false;
                                    // While not connected, the try is still used up but nothing is
                                    // sent.
                                    if (eBleConnState == E_CONN_STATE.CONN) {
                                        mAdapter.send(mDevice, info.data, info.data.length);
                                    }
                                }
                                // Packets without bReset are one-shot and leave the queue after
                                // their first pass.
                                if (!info.bReset) {
                                    removePkg(0, 0);
                                    continue;
                                }
                                if (info.nCount < 1) {
                                    removePkg(0, 0);
                                    NDK.setNetState(2, info.nIndex);
                                    continue;
                                }
                                // A packet still waiting for its retry interval moves to the tail,
                                // so it does not hold back packets queued after it.
                                if (mWriteList.size() > 1) {
                                    write(info);
                                    removePkg(0, 0);
                                }
                            } else {
                                // A packet queued with no tries left is reported as failed
                                // straight away.
                                removePkg(0, 0);
                                NDK.setNetState(2, info.nIndex);
                            }
                        } else {
                            Thread.sleep(5);
                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                        // Clearing bRun ends this loop and the reader loop too.
                        bRun = false;
                        Log.i(TAG,"BLE "+e.toString());
                    }
                }
            }
        }.start();
    }

    
    
    /**
     * The read loop takes received frames off the list in arrival order and hands each to
     * FishService; unlike the write loop, an exception does not stop it.
     */
    private void read() {
        new Thread() {
            public void run() {
                super.run();
                BLEDataInfo info = null;
                while (bRun) {
                    try {
                        if (mReadList.size() > 0) {
                            info = mReadList.remove(0);
                            if (info != null) {
                                FishService.getOb().moduleToLib(info.dt, info.len);
                            }
                        } else {
                            // Polls every 2 ms while the list is empty.
                            Thread.sleep(2);
                        }
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * iType 0 removes the head and ignores iIndex; an empty list throws, which is caught. Any
     * other iType marks the first packet whose nIndex equals iIndex and removes null entries on
     * the way; the index is stepped back after each removal so no entry is skipped.
     */
    private void removePkg(int iIndex, int iType) {
        try {
            if (iType == 0) {
                mWriteList.remove(0);
            } else {
                for (int i = 0; i < mWriteList.size(); i++) {
                    if (mWriteList.get(i) == null) {
                        mWriteList.remove(i);
                        i -= 1;
                        continue;
                    }
                    if (mWriteList.get(i).nIndex==iIndex) {
						mWriteList.get(i).bRemove = true;
						break;
					}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the device as the target in memory, in ConfigInfo and in preferences. Example: "0A:1B"
     * becomes the bytes {0x0A, 0x1B}. A part that is not hex throws after sCurrentMac is set, so
     * ConfigInfo and preferences keep their old values.
     */
    public void setConnDev(BluetoothIBridgeDevice dev) {
        if(dev==null)return;
        try {
        	sCurrentMac = dev.getDeviceAddress();
			String[] sMacArr = sCurrentMac.split(":");
			byte[] btArr = new byte[sMacArr.length];
			for (int i = 0; i < btArr.length; i++) {
				btArr[i] = (byte) Integer.parseInt(sMacArr[i], 16);
			}
            ConfigInfo.sConnMac = sCurrentMac;
            ConfigInfo.mConnMac = btArr;
            SharePreference.getOb().setStringConfig("bt_mac_key", dev.getDeviceAddress());            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Reads preferences only while the cached value is null; an empty string stays cached.
     */
    public String getCurrentMac() {
        if (sCurrentMac == null) {
            sCurrentMac = SharePreference.getOb().getStringConfig("bt_mac_key", "");
        }
        return sCurrentMac;
    }

    /**
     * Drops queued packets without reporting them and unregisters both receivers. The adapter is
     * nulled, so onStart fails until onInit runs again.
     */
    public boolean onClose() {
    	 Log.i(TAG, "onClose Ble  ..." );
    	bAppRuning = false;
    	mWriteList.clear();
    	this.getIVTBluetoothAdapter().bleStopScan();
        if (mAdapter != null) {
            mAdapter.unregisterEventReceiver(this);
            mAdapter.unregisterDataReceiver(this);
        }
        closeBle();
        mAdapter = null;
        this.bConnOutTime = 0;
        return true;
    }

    /**
     * Clearing bRun ends both worker loops; the pending connect (UI_MSG_BT_RESET) is cancelled so
     * it cannot reconnect a device that is being released.
     */
    public boolean closeBle() {              
        bRun = false;
        eBleConnState = E_CONN_STATE.DISCONN;
         if (mDevice!=null) {
        	 if (mDevice.getGattServices()!=null) {
        		 mDevice.getGattServices().clear();
        		 Log.i(TAG, "BLE gatt clear ..." );
        	}
             // Removes only the pending UI_MSG_BT_RESET; a pending timeout message still fires
             // later.
             mAdapter.disconnectDevice(mDevice);             
             HandlerMg.getOb().removeUIMessage(HandlerMg.UI_MSG_BT_RESET);  
             mDevice = null;
         }
         // The global state is set to disconnect even when no device was held.
         ConfigInfo.eConnState = EConnState.disconnect;
         Log.i(TAG, "BLE close bt ..." );
        return true;
    }

    public boolean onReset() {
        return false;
    }

    /**
     * Reads the process-wide state that onDeviceConnected and closeBle update.
     */
    @Override
    public EConnState getConnState() {
        return ConfigInfo.eConnState;
    }

    @Override
    public boolean write(PkgInfo in) {
        // Only queues the packet; it is sent only while a writer thread runs, and the method
        // always returns true.
        mWriteList.add(in);
        return true;
    }

    /**
     * Always returns false; received data goes to FishService through the reader thread instead.
     */
    @Override
    public boolean read(byte[] out) {
        return false;
    }

    @Override
    public EConnState setConnState(EConnState eConnState) {
        return null;
    }

    /**
     * The argument is matched against packet nIndex values, not used as a count; the result is
     * always false.
     */
    @Override
    public boolean remove(int iCount) {
        removePkg(iCount, 1);
        return false;
    }

    /**
     * Pass null to bring back the automatic scan-and-connect behaviour in the callbacks.
     */
    public void setIBtReceive(EventReceiver iReceive) {
        this.iReceive = iReceive;
    }
    
    // 获取
    public BluetoothIBridgeAdapter getIVTBluetoothAdapter(){
    	// Creates the shared adapter only once. It enables Bluetooth if off, turns off
    	// authenticated link keys on API 10 and later, bonds before connecting, and registers this
    	// object for events and data.
    	if (mAdapter==null) {
    		mAdapter = BluetoothIBridgeAdapter.sharedInstance(ContextUtil.getContext());
			if (!mAdapter.isEnabled()) {
					mAdapter.setEnabled(true);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					mAdapter.setLinkKeyNeedAuthenticated(false);
			} else {
					mAdapter.setLinkKeyNeedAuthenticated(true);
			}
			mAdapter.setAutoBondBeforConnect(true);
			mAdapter.registerEventReceiver(this);
			mAdapter.registerDataReceiver(this);
    	}
    	return mAdapter;
    }
    
    
    // 连接或子回调信息
    HandlerMg.IMsgCall call = new HandlerMg.IMsgCall() {
        // Handles the messages posted by startConnBLE and getGattServices.
        public void onCall(int iType) {            
            // Connection timeout: bConnOutTime 1 makes onDeviceFound stop matching only the saved
            // MAC and accept devices by name, and every queued packet is reported through
            // setNetState(2, nIndex) before the queue is cleared. A link still up (its device
            // lacks the service) is closed; its disconnect callback scans again.
            if (iType == HandlerMg.UI_MSG_BT_OUT_TIME) {
                bConnOutTime = 1; 
                if (eBleConnState == E_CONN_STATE.CONN) {
                    closeBle();
                }
                if (mWriteList.size()>0) {
                	// A copy is walked, because the write thread may remove entries meanwhile.
                	for (PkgInfo pkg : mWriteList.toArray(new PkgInfo[0])) {
                		NDK.setNetState(2, pkg.nIndex);
                	}
                	mWriteList.clear();
                }
               
            } else if (iType == HandlerMg.UI_MSG_BT_RESET) {
                // Reconnects cleanly by dropping any live link first. The worker threads start
                // right after connectDevice, before the link is up, and bRun is already true from
                // startConnBLE.
                if (mDevice != null && mAdapter!=null) {
                    if (mDevice.isConnected()) {
                        mAdapter.disconnectDevice(mDevice);                        
                    }
                    mAdapter.connectDevice(mDevice);
                    write();
                    read();
                }
            }
        }

		// The two-argument form is not used by this class.
		@Override
		public void onCall(int arg0, Object arg1) {
		}
    };
	
}
