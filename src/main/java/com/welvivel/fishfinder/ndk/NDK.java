/*
 * Loads the native "fishfinder" library and declares the native calls Java makes into it, then
 * defines the static callbacks the native side calls back with device, sonar, alarm, network and
 * ship data. Each callback hands its data on to the FishService, AlarmService, NetMg or UINotice
 * singletons, or writes it into ConfigInfo static fields. Per the header note below, callbacks run
 * on native threads and must not block. shipCall and acceleratorCall share the bInitAcce flag, so
 * the accelerator value keeps being requested on each ship update until a valid one arrives.
 */
package com.welvivel.fishfinder.ndk;

import android.graphics.Bitmap;
import android.util.Log;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.info.SonarInfo;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EShipAction;
import com.welvivel.fishfinder.tsbk.net.NetMg;
import com.welvivel.fishfinder.tsbk.tools.UINotice;

public class NDK {
	/**
	 * Also reused as the prefix of each line in the debug hex dump.
	 */
	private static final String TAG = "sonar";

	/**
	 * When true, libToModuleCall builds a hex string of every outgoing packet before writing it.
	 */
	private static boolean debug = false; 	/* 调试时打印发送的数据，消耗资源，非必要不启用 */


	/**
	 * Stays false until acceleratorCall gets a value in 0..100; until then every shipCall sends
	 * another getAccelerator request.
	 */
	private static boolean bInitAcce = false;

	static {
		// A load failure is caught and ignored, so the class still initialises; any native method
		// called afterwards then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("fishfinder");
		} catch (UnsatisfiedLinkError ule) {

		}
	}

	/*
	 * **********************************************************************
	 *
	 * Java->Native
	 *
	 * ***********************************************************************
	 */
	



	public static native void setDataPath(String szPath);

	public static native void setNetState(int nIsConn, int nLAN);

	public static native int networkMonitor();

	public static native int heartPkg();

	public static native void setDemoData(byte[] buffer);

	public static native int menuOption(int nType, int nValue, int nExtra);

	public static native int checkPacketFromWiFi();

	public static native int getSonarInfo(SonarInfo info);

	public static native int getSonarViewWidth();

	public static native int getSonarViewHeight();

	public static native int getScreenUpdateSeconds();

	public static native int getTemperatureCompensation();

	public static native int setTemperatureCompensation(int nValue);

	public static native int goHome(int nType, int nLat, int nLon);

	public static native int getHomeMarker();

	public static native void setHomeMarker(int nType, int nLat, int nLon);

	public static native int setNavigation(int nNav, int nLat, int nLon);

	public static native int getTransparency();

	public static native int designatedNavigation(int nType, int[] points);
	public static native int designatedNavigationEx(int nType, int[] points);

	public static native int onKey(int yXKey);

	public static native int getZoomState();

	/**
	 * 电池电量
	 */
	public static native int getDevicePower();

	/**
	 * 电池状态
	 * @return 1:充电 2:没有充电
	 */
	public static native int getDevicePowerState();

	public static native int getSonarGain();

	public static native int setSonarGain(int nGain);

	public static native String getDeviceSN();

	public static native int getLanguage();

	public static native void restoreDefault();

	public static native int load(int nType, int nWidth, int nHeight, int nDensityDpi, int nDegree);

	public static native int unload(int nType);

	public static native int loadDeviceInfo(int nType);

	public static native int detect();
	
	public static native int setLanguage(int nLanguage);

	public static native int setMasterDevice(byte[] buffer, byte[] bufferPwd);

	public static native int isMasterDevice();

	public static native int updatePacket();
	
	public static native void setMacAddress(byte[] buffer);

	public static native int getDeviceType();

	public static native int libUIShowDetails(int unLeft, int unRight, int unBottom, int unFlags);

	public static native int setViewMode(int nViewMode, int nWidth, int nHeight);

	public static native int onTouchDown(int unIndex, float x, float y, float rpcPres, float rpcSize);

	public static native int onTouchMoved(int unIndex, float x, float y, float rpcPres, float rpcSize);

	public static native int onTouchEnded(int unIndex);

	public static native void onTouchUp(int unMaxTouchIndex);

	public static native void setIPAddress(String szIP);

	public static native void setBtDevType(int devType);

	public static native void start();

	public static native void test();

	public static native int setShareTracks(int nShare);

	public static native int getShareTracks();

	public static native int renderView(Bitmap bmp, long nTick);

	public static native int isMasterConfig();

	public static native int getLockState();

	public static native int isSlaveMode();

	public static native int getFrequencyWorkMode();

	public static native int wifiIsValid();

	public static native int moduleToLib(byte[] buffer, int nLength, int nFlags);

	/**
	 * 停止网络任务
	 */
	public static native int stopNetworkTask();

	/**
	 * 设置设备id和类型
	 */
	public static native int setPidInfo(int nReId, int nReType, int nModuleType, int nVersion, int nRESv);

	/**
	 * 设置shipcmd canshu
	 */
	public static native void extendCmd(int nCmd);

	/**
	 * 指南针校准
	 */
	public static native void compassCalibration(int nValue);

	/**
	 * FD1000心跳
	 */
	public static native int sendFD1000Heartbeat();

	/**
	 * 请求加速度数据
	 */
	public static native void getAccelerator();

	/**
	 * 保存加速度
	 */
	public static native int setAccelerator(int nAcce);

	/**
	 * 仓库位置
	 */
	public static native int warehouse(int nPos);

	/**
	 * 电机线
	 */
	public static native int line(int nType, int nPos);

	/**
	 * 灯
	 */
	public static native int lights(int nLight);


	public static native void ledState(int nLed);

	/*
	 * **********************************************************************
	 *
	 * Native回调->被java调用（注意，内部已开多线程，不可阻塞）
	 *
	 * Native->Java
	 * ***********************************************************************
	 */

	/**
	 * 手柄状态，需要初始化，表示有手柄
	 */
	public static void onInitHandCall(){

	}

	public static void onHandKeyCall(int nKey, int nState){

	}

	/**
	 * 设备信息
	 */
	public static void onDeviceInfoCall(int devId, int devType, int devInfo, byte[] szSN){
		// Passes the arguments on unchanged, including the serial-number bytes.
		FishService.getOb().deviceInfoCall(devId, devType, devInfo, szSN);
	}

	/**
	 * Master设备信息
	 */
	public static void onMasterDevicesCall(int ret){
		FishService.getOb().onMasterPwdCall(ret);
	}

	/**
	 * 鱼类信息
	 */
	public static void onFishInfoCall(FishInfo info){
		// A null FishInfo is dropped rather than added as an icon.
		if(info != null){
			FishService.getOb().addFishIcon(info);
		}
	}

	/**
	 * 刻度尺信息回调
	 */
	public static void onRulerInfoCall(RulerInfo info){
		// A ruler_type of 1 is copied into mRulerInfo and any other value into mSRulerInfo;
		// bChange is set to true on each copy to mark the fields as updated.
		Log.i(TAG, "soanr ruler_type=" + info.ruler_type + ",ruler_x=" + info.ruler_x + ",count=" + info.decimal_count + ",low=" + info.lower +",up=" + info.upper);
		if(info.ruler_type == 1){
			FishService.getOb().mRulerInfo.bChange = true;
			FishService.getOb().mRulerInfo.decimal_count = info.decimal_count;
			FishService.getOb().mRulerInfo.lower = info.lower;
			FishService.getOb().mRulerInfo.upper = info.upper;
			FishService.getOb().mRulerInfo.ruler_type = info.ruler_type;
			FishService.getOb().mRulerInfo.ruler_x = info.ruler_x;
		}else{
			FishService.getOb().mSRulerInfo.bChange = true;
			FishService.getOb().mSRulerInfo.decimal_count = info.decimal_count;
			FishService.getOb().mSRulerInfo.lower = info.lower;
			FishService.getOb().mSRulerInfo.upper = info.upper;
			FishService.getOb().mSRulerInfo.ruler_type = info.ruler_type;
			FishService.getOb().mSRulerInfo.ruler_x = info.ruler_x;
		}
	}

	/**
	 * 语音报警回调
	 * @param nAlarm　报警ID
	 */
	public static void onAlarmCall(int nAlarm){
		// The sound is only queued here through AlarmService's handler, while the alarm ID is also
		// logged as a message in FishService.
		AlarmService.getOb().onPlay(nAlarm);
		FishService.getOb().addAlarmMsg(nAlarm);
	}

	/**
	 * 网络数据回调
	 */
	public static void libToModuleCall(byte[] buffer, int length, int nResver, int nNetType, int connID) {
		// Only Wi-Fi UDP, Wi-Fi TCP and Bluetooth connections forward the packet; for any other
		// connection type it is silently dropped.
		if (ConfigInfo.eConnType == EConnType.wifi_UDP 
				|| ConfigInfo.eConnType == EConnType.wifi_TCP
				|| ConfigInfo.eConnType == EConnType.bt) {
			PkgInfo info = new PkgInfo(buffer, nResver, nNetType, connID);
			if (debug) {
				String str = "";
				// Each byte is masked to 0..255 first, so a byte of -1 prints as "ff" rather than
				// a sign-extended value; the string grows by concatenation for every byte.
				for (int i = 0; i < buffer.length; i++) {
					str = str + Integer.toHexString(buffer[i] & 0xFF) + " ";
                }

				Log.i(TAG, TAG + "  " + str);
			}
			NetMg.getOb().write(info);
		}
	}

	/**
	 * 移除pkg包
	 */
	public static void removePkgCall(int pkgId){
		// Drops the pending packet with this ID from the network manager.
		NetMg.getOb().remove(pkgId);
	}

	/**
	 * 设备过期
	 */
	public static void onOutTimeCall(){
		FishService.getOb().onOutTime();
	}

	/**
	 * 指南针数据
	 */
	public static void compassCalibrationCall(int x1, int y1, int x2, int y2, int state){
		// The five values are packed in the order x1, y1, x2, y2, state, and the receiver reads
		// them by that position.
		int[] data = new int[]{x1, y1, x2, y2, state};
		FishService.getOb().updateCompassCalcData(data);
	}
	
	/**
	 * FD1000当前链接的设备ID
	 */
	public static void fd1000DevConnIdCall(int id){
		// Stored only; this method does no further work with the ID.
		ConfigInfo.nFDConnDevId = id;
	}

	/**
	 * 仓库位置
	 */
	public static void onWarehouseStatus(int nState){
		Log.i(TAG, "onWarehouseStatus status=" + nState);
		UINotice.getOb().sendNotice("auto_fishing_warehouse_status", nState);
	}

	/**
	 * 电机线状态
	 */
	public static void onLineStatus(int nType, int nState, int nValue){
		Log.i(TAG, "sonar onLineStatus status=" + nState + ",len=" + nValue + ",type=" + nType);
		// The state is sent as a String while type and length are sent as ints.
		UINotice.getOb().sendNotice("auto_fishing_line_status",nType, nValue, nState+"");
	}

	/**
	 * 灯状态
	 */
	public static void onLightsStatus(int nState){
		UINotice.getOb().sendNotice("auto_fishing_ligths_status", nState);
	}

	/**
	 * 报警
	 * @param nState 1-拉绳，2-回中
	 */
	public static void onFishAlarm(int nState){
		UINotice.getOb().sendNotice("auto_fishing_alarm", nState);
	}


	/**
	 * 船状态
	 */
	public static void shipCall(ShipInfo shipInfo) {
		// tran is the live ship record held by FishService, so the checks below read its old
		// values before the field copy further down overwrites them.
		ShipInfo tran = FishService.getOb().mShipInfo;
		/* 搜索方向，反方向放航 */
		if (shipInfo.nMode == 1 && tran.nDirection == 1 && shipInfo.nDirection != 1 && shipInfo.nDirection != 0){
			Log.e(TAG, "app nDirection = " + tran.nDirection + ",ship dir="+shipInfo.nDirection+" >>>>>>");
			tran.nDirection = shipInfo.nDirection;
			FishService.getOb().updateShipDirection(EShipAction.M_FORWARD, 0);
		}

		/* 初始化，需要同步FD1000的数据　*/
		if(ConfigInfo.nShipInit == 1){
			// Cleared before the sync, so the bit checks below run only once each time nShipInit
			// is set to 1.
			ConfigInfo.nShipInit = 0;
			/* 抛竿1 */
			int nvalue = shipInfo.nReserved;
			// nReserved carries four flags: bit 0 and bit 1 for the two rods, bit 2 and bit 3 for
			// the two hooks. Example: nReserved 5 (binary 0101) gives rod one 1, rod two 0, hook
			// one 1, hook two 0.
			int nState = (nvalue&0x0001);
			if(ConfigInfo.nShipBaitOneState != nState){
				Log.i(TAG,"nShipBaitOneState = " +nState);
				// A stored value of -1 or lower only takes the new bit without a notice; a notice
				// is sent only when a known earlier state changes.
				if(ConfigInfo.nShipBaitOneState >-1){
					FishService.getOb().shipExtendCmdNotice(Define.SHIP_EXT_EAR_ONE);
				}
				ConfigInfo.nShipBaitOneState = nState;
			}
			/* 抛竿2 */
			nState = ((nvalue>>1)&0x0001);
			if(ConfigInfo.nShipBaitTwoState != nState){
				Log.i(TAG,"nShipBaitTwoState = " +nState);
				if(ConfigInfo.nShipBaitTwoState >-1){
					FishService.getOb().shipExtendCmdNotice(Define.SHIP_EXT_EAR_TWO);
				}
				ConfigInfo.nShipBaitTwoState = nState;
			}
			/* 鱼钩1 */
			nState = ((nvalue>>2)&0x0001);
			if(ConfigInfo.nShipHookOneState != nState){
				Log.i(TAG,"nShipHookOneState = " +nState);
				if(ConfigInfo.nShipHookOneState >-1){
					FishService.getOb().shipExtendCmdNotice(Define.SHIP_EXT_HOOK_ONE);
				}
				ConfigInfo.nShipHookOneState = nState;
			}
			/* 鱼钩2 */
			nState = ((nvalue>>3)&0x0001);
			if(ConfigInfo.nShipHookTwoState != nState){
				Log.i(TAG,"nShipHookTwoState = " +nState);
				if(ConfigInfo.nShipHookTwoState >-1){
					FishService.getOb().shipExtendCmdNotice(Define.SHIP_EXT_HOOK_TWO);
				}
				ConfigInfo.nShipHookTwoState = nState;
			}
		}

		// Must run before nMode is copied below; leaving mode 2 for any other mode exits
		// navigation once, on the first update that shows the change.
		if(FishService.getOb().mShipInfo.nMode == 2 && shipInfo.nMode != 2){
			/* 离开模式2时退出导航 */
			FishService.getOb().shipExitNav();
        }

		// Only the fields listed here are copied; nReserved is not kept in the stored record.
		tran.nMode = shipInfo.nMode;
		tran.nStatus = shipInfo.nStatus;
		tran.nGpsComInitState = shipInfo.nGpsComInitState;
		tran.nSpeed = shipInfo.nSpeed;
		tran.nDirection = shipInfo.nDirection;
		tran.nCompass = shipInfo.nCompass;
		tran.nLat = shipInfo.nLat;
		tran.nLon = shipInfo.nLon;
		tran.eLatLon = shipInfo.eLatLon;
		tran.nAngle = shipInfo.nAngle;
		tran.nRoll = shipInfo.nRoll;
		tran.nPitch = shipInfo.nPitch;
		tran.nSatellitesVisible = shipInfo.nSatellitesVisible;
		tran.nLedState = shipInfo.nLedState;
		
		// Asks again on every ship update until acceleratorCall accepts a value.
		if(!bInitAcce){
			/* 请求获取加速度数据 */
			NDK.getAccelerator();
		}
	}

	/**
	 * 获取加速度
	 */
	public static void acceleratorCall(int nData){
		// Values outside 0..100 are ignored and leave bInitAcce false, so the next shipCall asks
		// again.
		if(nData >=0 && nData<= 100){
			bInitAcce = true;
			ConfigInfo.nAccelerator = nData;
		}
	}
	
	public static void onShipHome(int nStatus, int nLat, int nLon, int nCancel){
		Log.i(TAG,"sonar onShipHome lat =" + nLat + ",lon =" + nLon);
		// The coordinates and cancel flag are passed through unchanged.
		FishService.getOb().setShipHome(nStatus, nLat, nLon, nCancel);
	}

}
