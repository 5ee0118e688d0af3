/*
 * Manages one session with a sonar, ship or TBOX device through the native NDK layer, or plays the
 * demo.bin asset, and turns native results into UI work. onConnect fills ConfigInfo and either
 * marks demo mode connected or starts the network and asks for device info; load then runs
 * NDK.start on a background thread. Callbacks such as deviceInfoCall post message codes to
 * UIHandler, which runs on the main looper and emits UINotice events, toasts, dialogs and a
 * self-repeating heartbeat. Steering passes through setNavigation's GPS, home and dialog checks,
 * and home points move between map coordinates and integer degrees times 100000. State lives in
 * the singleton's fields and in static ConfigInfo.
 */
package com.welvivel.fishfinder.ndk;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welvivel.fishfinder.info.AlarmMsgInfo;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.EShipAction;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.net.NetMg;
import com.welvivel.fishfinder.tsbk.net.wifi.WifiMg;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

//显示模块的主Service

public class FishService {
    /**
     * Time of the last heartPkg sent; the UI_SEND_HEART_INFO loop compares the clock against it to
     * throttle heartbeats.
     */
    public static long nSendHeartTime;
    /**
     * Message codes handled by UIHandler.handleMessage; callers post them instead of touching the
     * UI directly, so the work runs on the main looper.
     */
    public static final int UI_CONN_NOTICE = 1;
    public static final int UI_MASTER_NOTICE = 2;
    public static final int UI_SONAR_START = 4;
    public static final int UI_UPDATE_SHIP = 5;
    public static final int UI_INIT_MAP = 6;
    public static final int UI_SEND_HEART_INFO = 7;

    public static final int SHIP_EXTEND_CMD = 8;

    public static final int SHIP_GET_HOME = 10;
    public static final int GET_PHONE_HOME_FAIL = 11;
    public static final int SHIP_GET_HOME_HINT = 12;
    public static final int GPS_OPEN_MSG = 13;
    public static final int OPEN_NO_GPS = 14;
    public static final int SHIP_EXIT_NAV = 15;
    public static final int SHOW_NET_SETTING_DIALOG = 16;
    public static final int COMPASS_CALC_DATA = 17;
    public static final int SET_HOME_LIST = 18;

    private static final String TAG = "sonar";
    public boolean bAppRuning;
    /**
     * Created by the first getOb call; construction builds mUIHandler from ContextUtil's context,
     * so that context must exist before the first getOb call.
     */
    private static FishService instance;
    /**
     * Shared fish-icon record; addFishIcon overwrites its fields in place rather than replacing
     * it, so code holding this reference sees each update.
     */
    public FishInfo mFishInfos = new FishInfo();
    /**
     * Alarm and notice queue; addAlarmMsg keeps at most one entry per type and addNotice stops
     * adding text entries once the list holds 100.
     */
    public ArrayList<AlarmMsgInfo> mAlarm = new ArrayList<>();
    /**
     * Last type passed to onConnect, returned by getConnType; starts as demo until the first
     * onConnect.
     */
    private EConnType mConnType = EConnType.demo;

    private ConfirmDialog mConfirmDialog;
    /**
     * Direction, angle and speed held back while the exit-navigation dialog is open, then replayed
     * through setNavigation if the user confirms. They are static, so they are shared class-wide.
     */
    private static int nDirection, nAngle, nSpeed;
    /**
     * Selects what iConfirmDialog's confirm does: 1 is set before the exit-navigation dialog is
     * shown, 2 before the no-GPS dialog.
     */
    private int nConfirmDialogType;
    private ConfirmDialog mOperShipByNOGpsDialog;

    public int nConnOutTime;
    /**
     * Time of the last ship report, set by deviceInfoCall for ships and by shipInfoFromMcu;
     * onNDKExit puts it back to 0, and receiveShipInfo treats any positive value as a live ship
     * link.
     */
    private long nRecShipTime = 0;
    /**
     * One listener serves both confirm dialogs, so nConfirmDialogType must be set before each
     * showDialog call or the wrong action runs on confirm.
     */
    ConfirmDialog.IConfirmDialog iConfirmDialog = new ConfirmDialog.IConfirmDialog() {
        // Type 1 switches nMode to 1 before replaying the stored navigation, so the replayed
        // setNavigation call takes its sending branch instead of reopening this dialog. Any other
        // type records that the user accepted steering without GPS, which turns off the GPS checks
        // in setNavigation and the repeated no-GPS prompt in updateShipDirection.
        @Override
        public void onConfirm() {
            if (nConfirmDialogType == 1) {  // 退出导航确认
                mShipInfo.nMode = 1;
                setNavigation(nDirection, nAngle, nSpeed);
                UINotice.getOb().sendNotice("ship_exit_nav", 0);
            } else {//不使用gps接收器
                mShipInfo.isOperShipByNOGps = 1;
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Ship positions sampled by setHomeMarkers during home collection; cleared each time a
     * collection starts.
     */
    private ArrayList<PLatLon> mHomeList = new ArrayList<>();
    public ShipInfo mShipInfo = new ShipInfo();
    public RulerInfo mRulerInfo = new RulerInfo();
    public RulerInfo mSRulerInfo = new RulerInfo();
    private Thread mLibDataThread;
    /**
     * Built on the main looper, so every handled message runs on the UI thread whatever thread
     * posts it.
     */
    private UIHandler mUIHandler = new UIHandler(ContextUtil.getContext().getMainLooper());

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static FishService getOb() {
        if (instance == null) {
            instance = new FishService();
        }
        return instance;
    }

    /**
     * Starts a connection. A call made while ConfigInfo already says connecting is logged and
     * ignored, so a second attempt cannot overlap the first. Otherwise it resets the ship GPS,
     * compass and home flags so values from a previous device do not carry over, reads the view
     * preferences, then branches on the type.
     */
    public void onConnect(EConnType type) {
        if (ConfigInfo.eConnState == EConnState.connecting) {
            Log.e(TAG, "sonar onConnect,state = " + ConfigInfo.eConnState);
            return;
        }
        Log.i(TAG, "sonar onConnect,type = " + type + " ....");
        ConfigInfo.eConnState = EConnState.connecting;
        ConfigInfo.eConnType = type;
        ConfigInfo.nShipGpsState = 0;
        ConfigInfo.nShipCompassState = 0;
        ConfigInfo.nShipCompassAdjustBtnState = 0;
        ConfigInfo.nShipCompassAdjustState = 0;
        ConfigInfo.nShipInit = 1;
        mShipInfo.isLowVoltageHint = 0;
        mShipInfo.nSetShipHome = 0;
        mShipInfo.isOperShipByNOGps = 0;

        mConnType = type;

        // Stored values 0 and 1 pick the small view; any other value leaves the previous choice in
        // place. The same rule holds for the two preferences below.
        int val = SharePreference.getOb().getIntConfig("small_sonar", 0);
        if (val == 0) {
            ConfigInfo.eSonarSmallView = EViewType.map;
        } else if (val == 1) {
            ConfigInfo.eSonarSmallView = EViewType.video;
        }

        val = SharePreference.getOb().getIntConfig("small_map", 0);
        if (val == 0) {
            ConfigInfo.eMapSmallView = EViewType.sonar;
        } else if (val == 1) {
            ConfigInfo.eMapSmallView = EViewType.video;
        }

        val = SharePreference.getOb().getIntConfig("small_video", 0);
        if (val == 0) {
            ConfigInfo.eVideoSmallView = EViewType.sonar;
        } else if (val == 1) {
            ConfigInfo.eVideoSmallView = EViewType.map;
        }
        NDK.setDataPath("/data/data/com.welvivel.fishfinder.tsbk/");
        // The sonar UI model chosen here decides which argument set load later passes to NDK.load.
        val = SharePreference.getOb().getIntConfig("sonar_ui_model", 0);
        if (val == ESonarUIModel.common.getValue()) {
            ConfigInfo.eSonarUIModel = ESonarUIModel.common;
        } else if (val == ESonarUIModel.scene.getValue()) {
            ConfigInfo.eSonarUIModel = ESonarUIModel.scene;
        }
        // Demo mode needs no handshake: the device type comes from ConfigInfo.eDemoShowType and
        // conn_dev is announced as 1 right away.
        if (type == EConnType.demo) {
            Log.i(TAG, "sonar con demo ....");
            ConfigInfo.nDeviceType = ConfigInfo.eDemoShowType;
            ConfigInfo.eConnState = EConnState.connect;
            UINotice.getOb().sendNotice("conn_dev", 1);

        } else if (type == EConnType.wifi_UDP || type == EConnType.wifi_TCP || type == EConnType.bt) {
            // After a successful network start the MAC, when one is known, is passed down before
            // loadDeviceInfo; if the start fails the state returns to disconnect and conn_dev -1
            // is sent.
            if (NetMg.getOb().start(type)) {
                if (ConfigInfo.mConnMac != null) {
                    Log.i(TAG, "sonar mac len = " + ConfigInfo.mConnMac.length);
                    NDK.setMacAddress(ConfigInfo.mConnMac);
                }
                NDK.loadDeviceInfo(ConfigInfo.eConnType.getValue());
            } else {
                ConfigInfo.eConnState = EConnState.disconnect;
                UINotice.getOb().sendNotice("conn_dev", -1);
            }
        }
    }

    /**
     * Handles a device-info result. deviceType -1 means failure: the state becomes disconnect and
     * UI_CONN_NOTICE carries -2. Otherwise the type, master flag and config flag go into
     * ConfigInfo and UI_CONN_NOTICE carries isMaster. A ship also gets its first report time, map
     * setup and the heartbeat loop one second later; a TBOX gets one FD1000 heartbeat. sn is
     * turned into text with the platform default charset.
     */
    public void deviceInfoCall(int deviceType, int isMaster, int config, byte[] sn) {
        if (deviceType == -1) {
            ConfigInfo.eConnState = EConnState.disconnect;
            mUIHandler.obtainMessage(UI_CONN_NOTICE, -2, 0).sendToTarget();
        } else {
            ConfigInfo.nDeviceType = EDevType.getType(deviceType);
            ConfigInfo.isMasterDevice = isMaster;
            ConfigInfo.isMasterConfig = config;
            Log.i(TAG, "sonar master=" + isMaster + ",config=" + config + ",type=" + deviceType);
            if (ConfigInfo.nDeviceType == EDevType.SHIP) {
                nRecShipTime = System.currentTimeMillis();

                // Posted rather than called, so map setup runs on the main looper.
                mUIHandler.sendEmptyMessage(UI_INIT_MAP);
                mUIHandler.sendEmptyMessageDelayed(UI_SEND_HEART_INFO, 1000);
            } else if (ConfigInfo.nDeviceType == EDevType.TBOX) {
                NDK.sendFD1000Heartbeat();
            }
            if (sn != null) {
                ConfigInfo.sDeviceSn = new String(sn);
            }
            Log.i(TAG, "type=" + deviceType + ",ismaster=" + isMaster + ",is_config=" + config + ",sn=" + ConfigInfo.sDeviceSn);
            mUIHandler.obtainMessage(UI_CONN_NOTICE, isMaster, 0).sendToTarget();
        }
    }

    /**
     * NDK.start runs on a new thread, so the caller returns at once; bAppRuning is set first and
     * cleared only by onNDKExit.
     */
    private void startLibService() {
        Log.i(TAG, "startLibService ............");
        bAppRuning = true;
        mLibDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NDK.start();
            }
        });
        mLibDataThread.start();
    }

    /**
     * Restarts a session: exit stops the heartbeat and the native layer, demo mode reloads
     * demo.bin while other types restart the network, and load brings the native layer back for
     * the new type.
     */
    public void reset(EConnType type) {
        Log.i(TAG, "reset type = " + type + " ...");
        exit();
        if (type == EConnType.demo) {
            setDemoData();
        } else {
            NetMg.getOb().exit();
            NetMg.getOb().start(type);
        }
        load(type);
    }

    /**
     * Removing UI_SEND_HEART_INFO is required because that message reposts itself every 500 ms;
     * without this the heartbeat would keep running after the session ends.
     */
    public void exit() {
        Log.i(TAG, "FishServie exit ，handler=" + mUIHandler);
        if (mUIHandler != null) {
            mUIHandler.removeMessages(UI_SEND_HEART_INFO);
        }
        onNDKExit();
    }

    /**
     * Clearing nRecShipTime makes receiveShipInfo return false until a new ship report arrives.
     */
    private void onNDKExit() {
        bAppRuning = false;
        nRecShipTime = 0;
        ConfigInfo.eConnState = EConnState.disconnect;
        NetMg.getOb().exit();
        NDK.stopNetworkTask();
        NDK.unload(0);
    }

    /**
     * Forwards received bytes to the native side tagged with the current connection type; while
     * disconnected or in error it returns -1 and the data is dropped.
     */
    public int moduleToLib(byte[] data, int nDataLen) {
        if (ConfigInfo.eConnState == EConnState.disconnect || ConfigInfo.eConnState == EConnState.error) {
            return -1;
        }
        return NDK.moduleToLib(data, nDataLen, ConfigInfo.eConnType.getValue());
    }

    /**
     * Both passwords are turned into bytes with the platform default charset before going to the
     * native side.
     */
    public void setMasterPwd(String oldPwd, String newPwd) {
        NDK.setMasterDevice(oldPwd.getBytes(), newPwd.getBytes());
    }

    /**
     * isMcu travels as arg1 and reaches the set_master notice on the main looper.
     */
    public void onMasterPwdCall(int isMcu) {
        mUIHandler.obtainMessage(UI_MASTER_NOTICE, isMcu, 0).sendToTarget();
    }

    /**
     * Handles a data timeout: UDP Wi-Fi is reconnected, a failure notice is queued and
     * nConnOutTime is set to 5. nGetDeviceFail works as a one-shot flag: when it is 1 it is
     * cleared and the network settings dialog is requested once.
     */
    public void onOutTime() {
        if (ConfigInfo.eConnType == EConnType.wifi_UDP) {
            WifiMg.getOb().reconnectWifi();
        }
        addNotice(LanguageMg.getOb().getString(R.string.sonar_data_fail));
        nConnOutTime = 5;
        if (ConfigInfo.nGetDeviceFail == 1) {
            ConfigInfo.nGetDeviceFail = 0;
            mUIHandler.sendEmptyMessage(SHOW_NET_SETTING_DIALOG);
        }
    }

    /**
     * Loads the native layer and starts its thread only when rc is 0. The first NDK.load argument
     * is 0 for demo and 1 otherwise, and the common and scene UI models pass different remaining
     * arguments. Demo marks the state connect before loading; for devices the state set by
     * onConnect and deviceInfoCall is kept. A nonzero rc is only logged and returned.
     */
    public int load(EConnType type) {
        int rc = 0;
        if (type == EConnType.demo) {
            Log.i(TAG, "deviceType = Demo");
            ConfigInfo.eConnState = EConnState.connect;
            if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                rc = NDK.load(0, 1, 0, 1, 1);
            } else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
                rc = NDK.load(0, -1, 0, 0, 0);
            }
            Log.i(TAG, "SONAR_LOAD_NDK rc = " + rc);
            if (rc == 0) {
                startLibService();
            } else {
                Log.e(TAG, "ndk load error ....");
            }
        } else {
            Log.i(TAG, "deviceType = " + NDK.getDeviceType());
            if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                rc = NDK.load(1, 1, 0, 1, 1);
            } else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
                rc = NDK.load(1, -1, 0, 0, 0);
            }
            Log.i(TAG, "SONAR_LOAD_NDK rc = " + rc);
            if (rc == 0) {
                startLibService();
            } else {
                Log.e(TAG, "ndk load error ....");
            }
        }
        return rc;
    }

    /**
     * Runs on the main looper and turns each posted message code into notices, toasts, dialogs or
     * native calls.
     */
    class UIHandler extends Handler {

        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UI_SONAR_START) {
                startLibService();
            } else if (msg.what == UI_UPDATE_SHIP) {
            } else if (msg.what == UI_INIT_MAP) {
                MapManager.getOb().initMap();
            } else if (msg.what == UI_SEND_HEART_INFO) {
                if (System.currentTimeMillis() - nSendHeartTime >= 1500) {
                    nSendHeartTime = System.currentTimeMillis();
                    NDK.heartPkg();
                }
                mUIHandler.sendEmptyMessageDelayed(UI_SEND_HEART_INFO, 500);
            } else if (msg.what == UI_CONN_NOTICE) {
                int isMaster = msg.arg1;
                if (ConfigInfo.nDeviceType == EDevType.TBOX) {
                    for (int i = 5; i > 0; i--) {
                        if (ConfigInfo.nFDConnDevId == 0) {
                            UINotice.getOb().sendNotice("fd_conn_dev_id", isMaster);
                            return;
                        } else if (ConfigInfo.nFDConnDevId > 0) {
                            break;
                        }
                        try {
                            Thread.sleep(40);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NDK.sendFD1000Heartbeat();
                    }
                }
                UINotice.getOb().sendNotice("conn_dev", isMaster);
            } else if (msg.what == UI_MASTER_NOTICE) {
                int isConfig = msg.arg1;
                UINotice.getOb().sendNotice("set_master", isConfig);
            } else if (msg.what == SHIP_EXTEND_CMD) {
                UINotice.getOb().sendNotice("ship_extend_cmd_ok", msg.arg1);
            } else if (msg.what == SHIP_GET_HOME) {
                String s = LanguageMg.getOb().getResources().getString(R.string.get_ship_home);
                addNotice(s);
                if (NDK.getHomeMarker() == -1) {
                    mShipInfo.nSetShipHome = 1;
                }
            } else if (msg.what == GET_PHONE_HOME_FAIL) {
                String s = LanguageMg.getOb().getResources().getString(R.string.get_phone_gps);
                Toast.makeText(ContextUtil.getContext(), s, Toast.LENGTH_SHORT).show();
            } else if (msg.what == SHIP_GET_HOME_HINT) {
                String s = LanguageMg.getOb().getResources().getString(R.string.get_ship_home_ok);
                Toast.makeText(ContextUtil.getContext(), s, Toast.LENGTH_SHORT).show();
            } else if (msg.what == GPS_OPEN_MSG) {
                String s = LanguageMg.getOb().getResources().getString(R.string.open_gps_hint);
                Toast.makeText(ContextUtil.getContext(), s, Toast.LENGTH_LONG).show();
            } else if (msg.what == OPEN_NO_GPS) {
                if (mOperShipByNOGpsDialog != null && mOperShipByNOGpsDialog.isShowing()) {
                    return;
                }
                mOperShipByNOGpsDialog = new ConfirmDialog(ContextUtil.getCurrentActivity());
                String str = LanguageMg.getOb().getString(R.string.oper_ship_no_gps);
                int x = ContextUtil.getWidth() / 3;
                int y = ContextUtil.getHeight() / 3;
                mOperShipByNOGpsDialog.setCanceledOnTouchOutside(false);
                nConfirmDialogType = 2;
                mOperShipByNOGpsDialog.showDialog(str, iConfirmDialog, x, y);
            } else if (msg.what == SHIP_EXIT_NAV) {
                Log.i(TAG, "SHIP_EXIT_NAV ...");
                String str = LanguageMg.getOb().getString(R.string.nav_end_hint);
                addNotice(str);
                UINotice.getOb().sendNotice("ship_exit_nav", 0);
            } else if (msg.what == SHOW_NET_SETTING_DIALOG) {
                UINotice.getOb().sendNotice("show_net_setting", 1);
            } else if (msg.what == COMPASS_CALC_DATA) {
                UINotice.getOb().sendNotice("compass_calc_data", msg.obj);
            } else if (msg.what == SET_HOME_LIST) {
                setHomeMarkers(1);
            }
        }
    }

    /**
     * While mFishInfos.bDraw is true it checks up to 21 times, 10 ms apart (about 210 ms), then
     * copies the new values whether or not the flag cleared. An interrupted sleep ends the wait
     * early. bDraw is then written false and the fields are copied in place.
     */
    public void addFishIcon(FishInfo fi) {
        try {
            for (int i = 20; i >= 0; i--) {
                if (mFishInfos.bDraw) {
                    Log.e(TAG, "mFishInfos.bDraw = true ...");
                    Thread.sleep(10);
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFishInfos.bDraw = false;
        mFishInfos.channel = fi.channel;
        mFishInfos.fish_icon_cnt = fi.fish_icon_cnt;
        mFishInfos.x = fi.x;
        mFishInfos.y = fi.y;
        mFishInfos.type = fi.type;
        mFishInfos.fish_depth = fi.fish_depth;
    }


    /**
     * Queues an alarm once per type: Define.PWMID_KEYBD is ignored, and a type already in mAlarm
     * is not added again, since bFind stays true only when no entry matches. New entries start
     * with nShowCount 10 and bDelay true. Unlike addNotice there is no 100-entry cap here.
     */
    public void addAlarmMsg(int type) {
        if (type == Define.PWMID_KEYBD) {
            return;
        }
        boolean bFind = true;
        for (int i = 0; i < mAlarm.size(); i++) {
            if (mAlarm.get(i).nType == type) {
                bFind = false;
            }
        }
        if (bFind) {
            AlarmMsgInfo ai = new AlarmMsgInfo();
            ai.nType = type;
            ai.nShowCount = 10;
            ai.bDelay = true;
            mAlarm.add(ai);
        }
    }

    /**
     * Reads the whole demo.bin asset in 1 KB chunks into one array and hands it to
     * NDK.setDemoData. On an IOException the trace is printed and no demo data is passed down.
     */
    public void setDemoData() {
        AssetManager mg = ContextUtil.getContext().getAssets();
        try {
            InputStream is = mg.open("demo.bin");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            byte[] b = new byte[1024];
            while ((len = is.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            is.close();
            bos.close();
            byte[] data = bos.toByteArray();
            NDK.setDemoData(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shipInfoFromMcu() {
        nRecShipTime = System.currentTimeMillis();
    }

    /**
     * Any positive report time marks the state ship_conn_ok and returns true; after onNDKExit it
     * returns false until a new report.
     */
    public boolean receiveShipInfo() {
        if (nRecShipTime > 0) {
            ConfigInfo.eConnState = EConnState.ship_conn_ok;
            return true;
        }
        return false;
    }

    /**
     * Only the master device starts marker navigation; on other devices this and
     * markerNavigationEx do nothing.
     */
    public void markerNavigation(int isStartTrack, int[] info) {
        if (ConfigInfo.isMasterDevice == 1) {
            NDK.designatedNavigation(isStartTrack, info);
        }
    }

    public void markerNavigationEx(int isStartTrack, int[] info) {
        if (ConfigInfo.isMasterDevice == 1) {
            Log.i(TAG, "mav_link markerNavigationEx=" + isStartTrack);
            NDK.designatedNavigationEx(isStartTrack, info);
        }
    }

    public void turnBack() {
        NDK.goHome(0, 0, 0);
    }

    /**
     * A pending SHIP_GET_HOME is removed before a new one is posted 500 ms out, so calls closer
     * than 500 ms apart produce one message, 500 ms after the last call.
     */
    public void getHomeMarkers() {
        mUIHandler.removeMessages(SHIP_GET_HOME);
        mUIHandler.sendEmptyMessageDelayed(SHIP_GET_HOME, 500);
    }

    public void extendCmd(int cmd) {
        NDK.extendCmd(cmd);
    }

    /**
     * Only a master device or an unknown device type may steer. A new direction is stored with its
     * angle, a speed of 0 becomes 1, and the command goes through setNavigation. Repeating the
     * current direction does not resend it; it checks readiness instead and requests the home
     * point when none is set.
     */
    public void updateShipDirection(EShipAction eAction, int nAngle) {
        int direction = eAction.getValue();
        if (ConfigInfo.isMasterDevice == 1 || ConfigInfo.nDeviceType == EDevType.unknown) {
            if (direction != mShipInfo.nDirection) {
                mShipInfo.nDirection = direction;
                mShipInfo.nAngle = nAngle;
                Log.i(TAG, "nDirection = " + mShipInfo.nDirection + " ...");
                if (mShipInfo.nSpeed == 0) {
                    mShipInfo.nSpeed = 1;
                }
                setNavigation(direction, nAngle, mShipInfo.nSpeed);
            } else {
                Log.i(TAG, "nGpsComInitState=" + mShipInfo.nGpsComInitState + ",nStatus=" + mShipInfo.nStatus +
                        ",home=" + mShipInfo.nSetShipHome);
                // Init state 3 skips the status-bit checks. Otherwise a clear 0x01 bit queues the
                // GPS failure notice and, unless steering without GPS was accepted, requests the
                // no-GPS dialog. Speed is zeroed only once that bit is set, and then a clear 0x02
                // bit queues the compass failure notice. Both failures return before the home
                // check.
                if (mShipInfo.nGpsComInitState != 3) {
                    if ((mShipInfo.nStatus & 0x01) == 0) {
                        String str = LanguageMg.getOb().getResources().getString(R.string.ship_gps_fail);
                        addNotice(str);
                        if (mShipInfo.isOperShipByNOGps == 0) {
                            mUIHandler.sendEmptyMessage(OPEN_NO_GPS);
                        }
                        return;
                    }
                    mShipInfo.nSpeed = 0;

                    if ((mShipInfo.nStatus & 0x02) == 0) {
                        String str = LanguageMg.getOb().getResources().getString(R.string.ship_compass_fail);
                        addNotice(str);
                        return;
                    }
                }

                // With no home set, a disabled location provider only prompts to turn GPS on;
                // otherwise a debounced home request is scheduled.
                if (mShipInfo.nSetShipHome == 0) {
                    if (!MapManager.getOb().isProviderEnabled()) {
                        mUIHandler.sendEmptyMessage(GPS_OPEN_MSG);
                    } else {
                        getHomeMarkers();
                    }
                }
            }
        }
    }

    public void updateShipSpeed() {
        if (ConfigInfo.isMasterDevice == 1 || ConfigInfo.nDeviceType == EDevType.unknown) {
            Log.i(TAG, "nDirection = " + mShipInfo.nDirection + ",speed = " + mShipInfo.nSpeed);
            setNavigation(mShipInfo.nDirection, mShipInfo.nAngle, mShipInfo.nSpeed);
        }
    }

    /**
     * Every steering command passes through here. In mode 2 the arguments are stored in the static
     * fields and an exit-navigation dialog is shown unless one is already open; confirming sets
     * mode 1 and replays them. In other modes the command must pass GPS, location provider, home
     * and low-voltage checks before reaching NDK.setNavigation.
     */
    private void setNavigation(int direction, int nAngle, int speed) {
        if (mShipInfo.nMode == 2) {
            nDirection = direction;
            FishService.nAngle = nAngle;
            nSpeed = speed;
            if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                return;
            }
            mConfirmDialog = new ConfirmDialog(ContextUtil.getCurrentActivity());
            String str = LanguageMg.getOb().getResources().getString(R.string.ship_exit_nav);
            int x = ContextUtil.getWidth() / 3;
            int y = ContextUtil.getHeight() / 3;
            nConfirmDialogType = 1;
            mConfirmDialog.showDialog(str, iConfirmDialog, x, y);
        } else {
            // Without init state 3 and without the no-GPS acceptance, each call requests the
            // no-GPS dialog and zeroes mShipInfo.nSpeed; the command stops here only when status
            // bit 0x01 or 0x02 is clear.
            if (mShipInfo.nGpsComInitState != 3 && mShipInfo.isOperShipByNOGps == 0) {
                mUIHandler.sendEmptyMessage(OPEN_NO_GPS);
                mShipInfo.nSpeed = 0;
                if ((mShipInfo.nStatus & 0x01) == 0) {
                    String str = LanguageMg.getOb().getResources().getString(R.string.ship_gps_fail);
                    addNotice(str);
                    return;
                } else if ((mShipInfo.nStatus & 0x02) == 0) {
                    String str = LanguageMg.getOb().getResources().getString(R.string.ship_compass_fail);
                    addNotice(str);
                    return;
                }
            }

            // These checks apply only while the no-GPS acceptance is off: a disabled location
            // provider stops the command with a GPS prompt, and an unset home both prompts and
            // schedules a debounced home request 500 ms out.
            if (mShipInfo.isOperShipByNOGps == 0) {
                if (!MapManager.getOb().isProviderEnabled()) {
                    mUIHandler.sendEmptyMessage(GPS_OPEN_MSG);
                    return;
                }
                if (mShipInfo.nSetShipHome == 0) {
                    mUIHandler.sendEmptyMessage(GPS_OPEN_MSG);
                    mUIHandler.removeMessages(SHIP_GET_HOME);
                    mUIHandler.sendEmptyMessageDelayed(SHIP_GET_HOME, 500);
                    return;
                }
            }

            // Low-voltage return gets one confirmation per connection: the first matching call
            // sends ship_lw_return_back and returns after setting isLowVoltageHint, so later calls
            // go through; onConnect resets the flag.
            if (mShipInfo.nDirection == EShipAction.M_LP_AUTO_HOME.getValue() && mShipInfo.isLowVoltageHint == 0) {
                mShipInfo.isLowVoltageHint = 1;
                UINotice.getOb().sendNotice("ship_lw_return_back", 1);
                return;
            }
            Log.i("FishService", "mav_link ui  direction=" + direction + ",speed=" + speed);
            NDK.setNavigation(direction, nAngle, speed);
        }
    }

    /**
     * Applies a home position reported by the ship; any pending home request is cancelled first.
     * When nSetShipHome is already 1, only an existing home is updated in place. When it is 2, as
     * set by setHomeMarker, the report confirms that request: the value becomes 1, a missing home
     * is created from the report, an existing one is kept, and a hint follows. A non-master device
     * always takes the reported position; a master weighs it against the phone position by type.
     */
    public void setShipHome(int high, int nLat, int nLon, int type) {
        if (mUIHandler != null) {
            mUIHandler.removeMessages(SHIP_GET_HOME);
        }
        // The native side reports coordinates as integer degrees times 100000, so 2254321 becomes
        // 22.54321 before conversion to map coordinates.
        PLatLon gpsLocation = MapManager.getOb().gpsConvertToMap(nLat / 100000.0, nLon / 100000.0);
        if (mShipInfo.nSetShipHome == 1) {
            Log.i(TAG, "mav_link nSetShipHome=true lat =" + nLat + ",lon=" + nLon);
            if (mShipInfo.mShipHomeLatLon != null) {
                Log.i(TAG, "mav_link updat home  old nLat=" + mShipInfo.mShipHomeLatLon.nLat + ",nLon=" + mShipInfo.mShipHomeLatLon.nLon
                        + ",new lat=" + gpsLocation.nLat + ",lon=" + gpsLocation.nLon);
                mShipInfo.mShipHomeLatLon.eloc = high;
                mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
                mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
            }
            return;
        }
        PLatLon phoneLatLng = MapManager.getOb().getCurrentLoc();
        if (mShipInfo.nSetShipHome == 2) {
            mShipInfo.nSetShipHome = 1;
            if (mShipInfo.mShipHomeLatLon == null) {
                mShipInfo.mShipHomeLatLon = new PLatLon();
                mShipInfo.mShipHomeLatLon.eloc = high;
                mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
                mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
            }
            mUIHandler.sendEmptyMessageDelayed(SHIP_GET_HOME_HINT, 500);
        } else if (ConfigInfo.isMasterDevice == 0) {
            mShipInfo.nSetShipHome = 1;
            mShipInfo.mShipHomeLatLon = new PLatLon();
            mShipInfo.mShipHomeLatLon.eloc = high;
            mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
            mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
        } else {
            // The GetDistance result times 1000, compared against 20 below; it is computed before
            // the phone position is checked but used only when that position is valid.
            double dLen = MapManager.getOb().GetDistance(phoneLatLng.nLat, phoneLatLng.nLon, gpsLocation.nLat, gpsLocation.nLon) * 1000;
            boolean hasPhoneGps = true;
            // The phone position counts as missing when either coordinate is 0 or prints as
            // 4.9E-324, the text form of Double.MIN_VALUE. A pending home request is cancelled
            // only when the position is valid.
            if (phoneLatLng.nLat == 0 || phoneLatLng.nLon == 0 || "4.9E-324".equals("" + phoneLatLng.nLat) || "4.9E-324".equals("" + phoneLatLng.nLon)) {
                hasPhoneGps = false;
            } else {
                mUIHandler.removeMessages(SHIP_GET_HOME);
            }
            Log.i(TAG, "markar get lat:" + nLat + ",lon=" + nLon + ",gps=" + hasPhoneGps + ",dlen = " + dLen);
            // Type 3 always takes the ship position and marks the home set. With a phone position,
            // type 1 takes it, and type 2 takes it only when dLen exceeds 20, else the ship
            // position; when the phone position is used, nSetShipHome is left unchanged and
            // ship_set_home 1 is sent. Without one, type 2 takes the ship position and other types
            // send ship_set_home 0. Example: type 2 with dLen 12.5 stores the ship position and
            // posts the hint after 200 ms.
            if (type == 3) {
                mShipInfo.mShipHomeLatLon = new PLatLon();
                mShipInfo.mShipHomeLatLon.eloc = high;
                mShipInfo.nSetShipHome = 1;
                mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
                mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
                mUIHandler.sendEmptyMessageDelayed(SHIP_GET_HOME_HINT, 200);
            } else if (hasPhoneGps) {
                if (type == 1) {
                    mShipInfo.mShipHomeLatLon = new PLatLon();
                    mShipInfo.mShipHomeLatLon.nLat = phoneLatLng.nLat;
                    mShipInfo.mShipHomeLatLon.nLon = phoneLatLng.nLon;
                    mShipInfo.mShipHomeLatLon.eloc = high;
                    UINotice.getOb().sendNotice("ship_set_home", 1);
                } else if (type == 2) {
                    mShipInfo.mShipHomeLatLon = new PLatLon();
                    mShipInfo.mShipHomeLatLon.eloc = high;
                    if (dLen > 20) {
                        mShipInfo.mShipHomeLatLon.nLat = phoneLatLng.nLat;
                        mShipInfo.mShipHomeLatLon.nLon = phoneLatLng.nLon;
                        UINotice.getOb().sendNotice("ship_set_home", 1);
                    } else {
                        mShipInfo.nSetShipHome = 1;
                        mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
                        mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
                        mUIHandler.sendEmptyMessageDelayed(SHIP_GET_HOME_HINT, 200);
                    }
                }
            } else if (type == 2) {
                mShipInfo.mShipHomeLatLon = new PLatLon();
                mShipInfo.mShipHomeLatLon.eloc = high;
                mShipInfo.nSetShipHome = 1;
                mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
                mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
                mUIHandler.sendEmptyMessageDelayed(SHIP_GET_HOME_HINT, 200);
            } else {
                UINotice.getOb().sendNotice("ship_set_home", 0);
            }
        }
    }

    /**
     * Text notices share mAlarm with alarm entries; once the list holds 100 entries, new notices
     * are dropped.
     */
    public void addNotice(String s) {
        AlarmMsgInfo alarmMsgInfo = new AlarmMsgInfo();
        alarmMsgInfo.sText = s;
        if (getOb().mAlarm.size() < 100) {
            getOb().mAlarm.add(alarmMsgInfo);
        }
    }

    public void shipExitNav() {
        mUIHandler.sendEmptyMessage(SHIP_EXIT_NAV);
    }

    /**
     * The id travels as arg1 and reaches the ship_extend_cmd_ok notice on the main looper.
     */
    public void shipExtendCmdNotice(int id) {
        mUIHandler.obtainMessage(SHIP_EXTEND_CMD, id, 0).sendToTarget();
    }

    /**
     * Sends a home picked on the map: map coordinates are converted to GPS and scaled by 100000
     * with truncation, so 22.543219 becomes 2254321. nSetShipHome is set to 2 first, so the next
     * setShipHome report is taken as the confirmation.
     */
    public void setHomeMarker(int high, double nLat, double nLon) {
        mShipInfo.nSetShipHome = 2;
        Log.i(TAG, "markar set lat:" + nLat + ",lon=" + nLon);
        PLatLon gpsLocation = MapManager.getOb().mapConvertToGps(nLat, nLon);
        NDK.setHomeMarker(high, (int) (gpsLocation.nLat * 100000), (int) (gpsLocation.nLon * 100000));
    }


    /**
     * Home collection driven by SET_HOME_LIST ticks. nZs 0 clears the samples and starts ticking
     * at once; any other value takes one sample. A zero ship coordinate retries in 500 ms without
     * sampling. Otherwise the position is added unless it equals every collected point, and ticks
     * repeat every 500 ms until 8 samples exist. The method is synchronized on the instance, so
     * two calls never interleave on mHomeList.
     */
    public synchronized void setHomeMarkers(int nZs) {
        if (nZs == 0) {
            mHomeList.clear();
            Toast.makeText(ContextUtil.getCurrentActivity(), "开始采集", Toast.LENGTH_SHORT).show();
            mUIHandler.removeMessages(SET_HOME_LIST);
            mUIHandler.sendEmptyMessage(SET_HOME_LIST);
        } else {
            boolean addMarker = true;
            // A new PLatLon per sample holds copied values, so later changes to mShipInfo do not
            // alter stored points.
            PLatLon shipLatlon = new PLatLon();
            shipLatlon.nLat = mShipInfo.nLat;
            shipLatlon.nLon = mShipInfo.nLon;
            if (shipLatlon.nLat == 0 || shipLatlon.nLon == 0) {
                mUIHandler.removeMessages(SET_HOME_LIST);
                mUIHandler.sendEmptyMessageDelayed(SET_HOME_LIST, 500);
                return;
            }
            // skipped only when every collected point equals the current position
            if (mHomeList.size() != 0) {
                addMarker = false;
                for (int i = 0; i < mHomeList.size(); i++) {
                    PLatLon oldLatlon = mHomeList.get(i);
                    if (oldLatlon.nLat != shipLatlon.nLat || oldLatlon.nLon != shipLatlon.nLon) {
                        addMarker = true;
                        break;
                    }
                }
            }
            if (addMarker) {
                mHomeList.add(shipLatlon);
            }
            // Trimmed mean: latitudes and longitudes are sorted separately, the lowest and highest
            // of each are dropped and the rest averaged. With 8 samples, indices 1 to 6 are summed
            // and divided by 6. The result is scaled by 100000 and sent with mShipInfo.eLatLon,
            // and the loop ends because no further tick is posted.
            if (mHomeList.size() >= 8) {
                double[] lats = new double[mHomeList.size()];
                double[] lons = new double[mHomeList.size()];
                for (int i = 0; i < lats.length; i++) {
                    lats[i] = mHomeList.get(i).nLat;
                    lons[i] = mHomeList.get(i).nLon;
                }
                lats = bubbleSort(lats);
                lons = bubbleSort(lons);
                double homeLat = 0;
                double homeLon = 0;
                for (int i = 1; i < lats.length - 1; i++) {
                    homeLat += lats[i];
                    homeLon += lons[i];
                }
                homeLat = homeLat / (lats.length - 2);
                homeLon = homeLon / (lons.length - 2);
                Log.i(TAG, "mav_link ui lat=" + homeLat + ",lon=" + homeLon + ",size=" + mHomeList.size());
                NDK.setHomeMarker(mShipInfo.eLatLon, (int) (homeLat * 100000), (int) (homeLon * 100000));
                Toast.makeText(ContextUtil.getCurrentActivity(), "HOME点已设置", Toast.LENGTH_SHORT).show();
                mUIHandler.removeMessages(SET_HOME_LIST);
            } else {
                mUIHandler.sendEmptyMessageDelayed(SET_HOME_LIST, 500);
            }
        }
    }

    /**
     * 起泡排序
     *
     * @param a 排序数组
     * @return 结果数组
     */
    public static double[] bubbleSort(double[] a) {
        // Sorts ascending in place and returns the same array, so the caller's array is changed;
        // an empty array is returned untouched. Example: [3, 1, 2] becomes [1, 2, 3] in the first
        // pass as 3 moves to the end.
        if (a.length == 0) {
            return a;
        }
        double temp;
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a.length - 1 - i; j++) {
                if (a[j + 1] < a[j]) {
                    temp = a[j + 1];
                    a[j + 1] = a[j];
                    a[j] = temp;
                }
            }
        }
        return a;
    }

    /**
     * Sets the home to the ship's current position: the native side gets the raw values times
     * 100000, the previous home is backed up first, and the stored home keeps map coordinates
     * through gpsConvertToMap, as the other home setters do.
     */
    public void setHomeMarker() {
        Log.i(TAG, "markar set lat:" + mShipInfo.nLat + ",lon=" + mShipInfo.nLon);
        NDK.setHomeMarker(mShipInfo.eLatLon,
                (int) (mShipInfo.nLat * 100000), (int) (mShipInfo.nLon * 100000));
        saveOldHomeMarker();
        if (mShipInfo.mShipHomeLatLon == null) {
            mShipInfo.mShipHomeLatLon = new PLatLon();
        }
        PLatLon gpsLocation = MapManager.getOb().gpsConvertToMap(mShipInfo.nLat, mShipInfo.nLon);
        FishService.getOb().mShipInfo.mShipHomeLatLon.nLat = gpsLocation.nLat;
        FishService.getOb().mShipInfo.mShipHomeLatLon.nLon = gpsLocation.nLon;
    }

    /**
     * Copies values field by field into a separate backup object, so later edits to the home do
     * not change the backup; nothing happens while no home exists.
     */
    public void saveOldHomeMarker() {
        if (mShipInfo.mShipHomeLatLon != null) {
            if (mShipInfo.mShipHomeLatLonBk == null) {
                mShipInfo.mShipHomeLatLonBk = new PLatLon();
            }
            mShipInfo.mShipHomeLatLonBk.eloc = mShipInfo.mShipHomeLatLon.eloc;
            mShipInfo.mShipHomeLatLonBk.nLat = mShipInfo.mShipHomeLatLon.nLat;
            mShipInfo.mShipHomeLatLonBk.nLon = mShipInfo.mShipHomeLatLon.nLon;
        }
    }

    /**
     * Copies the backup values back into the current home object; without a backup nothing
     * changes.
     */
    public void recoverHomeMarker() {
        if (mShipInfo.mShipHomeLatLonBk != null) {
            mShipInfo.mShipHomeLatLon.eloc = mShipInfo.mShipHomeLatLonBk.eloc;
            mShipInfo.mShipHomeLatLon.nLat = mShipInfo.mShipHomeLatLonBk.nLat;
            mShipInfo.mShipHomeLatLon.nLon = mShipInfo.mShipHomeLatLonBk.nLon;
        }
    }

    public EConnType getConnType() {
        return mConnType;
    }

    /**
     * The array is passed unchanged as msg.obj and reaches the compass_calc_data notice on the
     * main looper.
     */
    public void updateCompassCalcData(int[] arr) {
        mUIHandler.obtainMessage(COMPASS_CALC_DATA, arr).sendToTarget();
    }

    public int getLedState() {
        return mShipInfo.nLedState;
    }
}
