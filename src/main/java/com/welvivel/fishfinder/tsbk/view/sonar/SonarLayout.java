/*
 * Runs the sonar screen inside a given RelativeLayout. loadView builds an ASonarLayout (a
 * SonarBTLayout) for the controls, a SonarView for the common echo picture and a FishIconView for
 * the scene model, then creates a SonarHandler on the main looper and starts it if FishService
 * loads. The handler drives the screen through messages that repost themselves: image refresh,
 * depth, wifi and alarm, battery, GPS and compass, master check and, on TBOX and TPOD devices,
 * auto-hiding of the controls. onUpdateView attaches the drawing view that ConfigInfo selects, and
 * the shared layout listener passes the measured size to NDK and restarts polling. If master
 * status is lost, polling stops and a confirm dialog is shown whose confirm exits the app.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvivel.fishfinder.info.AlarmMsgInfo;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.IView;
import com.welvivel.fishfinder.tsbk.view.IWindowEvent;

import java.util.Locale;

/**
 * Holds the controls layout, the two drawing views and the polling handler; mLayout must be set by
 * loadView before onStop, unload, setViewChangeEvent or any handler message is used.
 */
public class SonarLayout extends IView {
    /**
     * Each periodic task is a message that schedules its next run from its own branch, so removing
     * queued messages in onStop breaks each chain and a later onStart begins them again.
     */
    class SonarHandler extends Handler {

        /**
         * Set by onStart, so a second onStart while running returns early and queues no duplicate
         * chains; only the image branch reads it.
         */
        public boolean mRunning;

        public SonarHandler(Looper looper) {
            super(looper);
        }

        /**
         * First runs are staggered between 0 and 1000 ms after start; after that each branch keeps
         * its own period.
         */
        public void onStart() {
            if (mRunning)
                return;

            mRunning = true;
            this.sendEmptyMessage(MSG_EVENT_MONITOR);
            this.sendEmptyMessageDelayed(MSG_GET_IMAGE, 50);
            this.sendEmptyMessageDelayed(MSG_GET_DEPTH, 60);
            this.sendEmptyMessageDelayed(MSG_SHOW_ALARM, 110);
            this.sendEmptyMessageDelayed(MSG_UPDATE_SHIP, 120);
            this.sendEmptyMessageDelayed(MSG_UPDATE_SCREEN_GAIN_TRANC, 100);
            this.sendEmptyMessageDelayed(MSG_GET_BATTERY, 200);
            this.sendEmptyMessageDelayed(MSG_INIT_DATA, 400);
            this.sendEmptyMessageDelayed(MSG_CHK_MASTER, 500);
            this.sendEmptyMessageDelayed(MSG_UPDATE_POINT_DATA, GET_DEPTH_GAP);
            // Starts the 500 ms tick that counts down nClickCount and hides the controls when it
            // runs out.
            if (ConfigInfo.nDeviceType == EDevType.TBOX || ConfigInfo.nDeviceType == EDevType.TPOD) {
                mHandler.sendEmptyMessageDelayed(MSG_CLICK_VIEW, 500);
            }
            // On the first start with no stored value, the flag is saved as 1 and the native unit
            // is set to 0; later starts skip this.
            if (SharePreference.getOb().getIntConfig("sonar_uint_mc", 0) == 0) {
                SharePreference.getOb().setIntConfig("sonar_uint_mc", 1);//默认公制
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 0);
            }
            // Recomputed on every start because the unit setting read inside may have changed.
            SonarLayout.this.setKeelOff();
        }

        public void onStop() {
            mRunning = false;
            // MSG_INIT_DATA and MSG_HIDE_ALARM_VIEW are not removed, so a pending one can still
            // run after stop.
            this.removeMessages(MSG_EVENT_MONITOR);
            this.removeMessages(MSG_GET_IMAGE);
            this.removeMessages(MSG_GET_DEPTH);
            this.removeMessages(MSG_GET_BATTERY);
            this.removeMessages(MSG_UPDATE_SCREEN_GAIN_TRANC);
            this.removeMessages(MSG_CHK_MASTER);
            this.removeMessages(MSG_SHOW_ALARM);
            this.removeMessages(MSG_UPDATE_SHIP);
            this.removeMessages(MSG_CLICK_VIEW);
            this.removeMessages(MSG_UPDATE_POINT_DATA);
        }

        /**
         * Pause and resume are plain aliases for stop and start.
         */
        public void onPause() {
            this.onStop();
        }

        public void onResume() {
            this.onStart();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_GET_IMAGE) {
                if (mRunning == false)
                    return;

                // Bitwise OR, so both native calls always run and nRet is nonzero when either one
                // reports data.
                int nRet = NDK.checkPacketFromWiFi() | NDK.updatePacket();
                if (ConfigInfo.eConnType != EConnType.demo)
                    NDK.updatePacket();
                // The delay is read from NDK on every cycle, so a change to the native refresh
                // rate takes effect at the next frame.
                int nTime = NDK.getScreenUpdateSeconds();

                if (ConfigInfo.mBigView == EViewType.sonar || ConfigInfo.mBigView == EViewType.sonar_map) {
                    if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                        // updateBmp runs only when new data arrived; the view is redrawn only when
                        // it returns true.
                        if (nRet != 0 && mSonarView.updateBmp()) {
                            mSonarView.invalidate();
                        }
                    } else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
                        if (nRet != 0) {
                            mFishIconView.invalidate();
                        }
                    }
                }

                // Removing first keeps a single pending image message even if another was queued.
                removeMessages(MSG_GET_IMAGE);
                this.sendEmptyMessageDelayed(MSG_GET_IMAGE, nTime);
            } else if (msg.what == MSG_GET_DEPTH) {
                mLayout.updateDepth();

                // Depth is read every GET_DEPTH_GAP, 1000 ms.
                this.sendEmptyMessageDelayed(MSG_GET_DEPTH, GET_DEPTH_GAP);
            } else if (msg.what == MSG_SHOW_ALARM) {
                mLayout.updateWifiState();

                // Because this runs every 1000 ms and each call pushes the 2500 ms hide message
                // back, the alarm view stays shown while polling runs and is hidden about 2.5 s
                // after the last show.
                updateAlarmMsg(true);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_ALARM, GET_DEPTH_GAP);
            } else if (msg.what == MSG_GET_BATTERY) {
                mLayout.updateVoltage();
                // Voltage is read every GET_BATTERY_TIME_GAP, 10 s.
                mHandler.sendEmptyMessageDelayed(MSG_GET_BATTERY,
                        GET_BATTERY_TIME_GAP);
            } else if (msg.what == MSG_INIT_DATA) {
                // 设置语言
                if (SharePreference.getOb().getIntConfig("frist_lan", 0) == 1) {
                    // Runs only while the stored flag is 1: the system locale's language code is
                    // mapped to a native language id, and the flag is then set to 2 so this
                    // happens once.
                    String sl = Locale.getDefault().getLanguage();
                    NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.LANGUAGE, LanguageMg.getOb().locleToId(sl));
                    SharePreference.getOb().setIntConfig("frist_lan", 2);
                }
                if (ConfigInfo.nDeviceType == EDevType.TBOX) {
                    // On TBOX, the chart mode and unit defaults are written once, while the stored
                    // flag is below 2; the native init command that follows is sent on every init
                    // message.
                    if (SharePreference.getOb().getIntConfig("tpod_init_bg", 0) < 2) {
                        SharePreference.getOb().setIntConfig("tpod_init_bg", 2);
                        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.SONAR_CHART_MODE, 1);// 默认打开覆盖率
                        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 0);// 默认米制
                    }
                    NDK.menuOption(SONAR_MENU.CMD_MenuOptionInit, 0, 0);
                }

                // Called after the native settings above are written, so loadData reads the
                // updated values.
                mLayout.loadData();
            } else if (msg.what == MSG_RESET_VIEW) {
                // Restarts polling only if it is stopped, since onStart returns early while
                // running.
                onStart();
            } else if (msg.what == MSG_HIDE_ALARM_VIEW) {
                updateAlarmMsg(false);
            } else if (msg.what == MSG_CHK_MASTER) {
                // When this device was the master but the native layer now reports slave mode,
                // polling stops for good and the lost-master dialog is requested through
                // UI_MSG_LOSE_MASTER; the check is not rescheduled.
                if (ConfigInfo.isMasterDevice == 1 && NDK.isSlaveMode() == 1) {
                    mHandler.onStop();
                    HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_LOSE_MASTER, 50, iCall);
                    return;
                }
                sendEmptyMessageDelayed(MSG_CHK_MASTER, 1000);
            }else if (msg.what == MSG_UPDATE_SHIP) {
                // GPS and compass refresh every 2000 ms.
                mLayout.updateGpsCompass();
                sendEmptyMessageDelayed(MSG_UPDATE_SHIP, 2000);
            } else if (msg.what == MSG_CLICK_VIEW) {
                // Reposted before any early return, so the 500 ms tick goes on even when hiding is
                // deferred.
                mHandler.sendEmptyMessageDelayed(MSG_CLICK_VIEW, 500);
                // Trace from nClickCount = 10: ticks at values 10 down to 0 keep the controls
                // shown and decrement, and the tick at -1 hides them, that is the twelfth tick,
                // about 6 s after start. Any code that sets the static count back to 0 or more
                // makes the next tick show them again.
                if (nClickCount < 0) {
                    if (isShowView) {
                        // When the layout's onClick returns true, hiding is skipped for this tick
                        // and tried again at the next.
                        if (mLayout.onClick()) {
                            return;
                        }
                        isShowView = false;
                        displayView(isShowView);
                    }
                } else {
                    if (!isShowView) {
                        isShowView = true;
                        displayView(isShowView);
                    }
                }
                if (nClickCount > -1) {
                    nClickCount--;
                }
            } else if (msg.what == MSG_UPDATE_POINT_DATA) {
                // Sent once, GET_DEPTH_GAP after start; this branch does not repost itself.
                UINotice.getOb().sendNotice("map_update_point_data", 0);
            }
        }
    }

    public interface ISettingListener {
        void onChange(String sId);
    }

    /**
     * Implemented by iViewChange below and passed to mLayout, so the controls can ask for a view
     * reset, post a notice or clear fish icons.
     */
    public interface IViewChange {
        void onResetView();
        void onNotice(String msg);
        void onCloseFishIcon();
    }

    /**
     * Maps an alarm id to its localized hint text; any other id returns an empty string.
     */
    public static String getText(int nId) {
        String str = "";
        Resources resources = LanguageMg.getOb().getResources();
        if (nId == Define.PWMID_FISH) {
            str = resources.getString(R.string.switcher_fish_alarm_hint);
        } else if (nId == Define.PWMID_POWER) {
            str = resources.getString(R.string.switcher_battery_alarm_hint);
        } else if (nId == Define.PWMID_WATER) {
            str = resources.getString(R.string.switcher_depth_alarm_hint);
        }
        return str;
    }

    /**
     * Log tag; its value is "SonarView", not the class name.
     */
    public static String TAG = "SonarView";
    public final static int FF788_VIEW_LANDSCAPE_MODE = 0;
    public final static int FF788_VIEW_PORTRAIT_MODE = 1;
    public final static int FF788_WORK_MODE_SINGLE_200KHZ = 1;
    public final static int FF788_WORK_MODE_SINGLE_83KHZ = 2;
    public final static int FF788_WORK_MODE_DOUBLE = 3;
    public final static int FF788_WORK_MODE_ZOOM_200KHZ = 4;
    public final static int FF788_WORK_MODE_ZOOM_83KHZ = 5;
    public final static int FF788_WORK_MODE_ZOOM_DOUBLE = 6;
    /**
     * These share the values 1 and 2 with the single 200 kHz and 83 kHz constants, so the number
     * alone cannot tell them apart.
     */
    public final static int FF788_WORK_MODE_SINGLE_125KHZ = 1;
    public final static int FF788_WORK_MODE_ZOOM_125KHZ = 2;
    public final static int MSG_GET_BATTERY = 1;
    public final static int MSG_GET_IMAGE = 2;
    public final static int MSG_EVENT_MONITOR = 3;
    public final static int MSG_NO_CONNECT = 4;
    public final static int MSG_MASTER_LOST = 5;
    public final static int MSG_CHK_MASTER = 6;
    public final static int MSG_JNILOAD_ERROR = 7;
    public final static int MSG_GET_DEPTH = 9;
    public final static int MSG_UPDATE_SCREEN_GAIN_TRANC = 10;
    public final static int MSG_NDK_LOAD = 11;
    public final static int MSG_INIT_DATA = 12;
    public final static int MSG_RESET_VIEW = 13;
    public final static int MSG_HIDE_ALARM_VIEW = 14;
    public final static int MSG_SHOW_ALARM = 15;
    public final static int MSG_UPDATE_SHIP = 16;
    public final static int MSG_CLICK_VIEW = 17;
    public final static int MSG_UPDATE_POINT_DATA = 18;
    /**
     * Both gaps are in milliseconds.
     */
    public static final int GET_BATTERY_TIME_GAP = 10000;
    public static final int GET_DEPTH_GAP = 1000;
    public final static int XM_FISHFINDER_NULL = 0;
    public final static int XM_FISHFINDER_TPOD = 1;
    public final static int XM_FISHFINDER_TBOX = 2;
    public final static int XM_FISHFINDER_T200 = 3;

    /**
     * Remaining 500 ms ticks before the controls are hidden; it is static, so it is shared by all
     * instances.
     */
    public static int nClickCount = 10;

    private RelativeLayout mCurrentView;
    private SonarView mSonarView;
    private SonarHandler mHandler;
    private ASonarLayout mLayout;
    /**
     * Whether the controls are currently shown; the click tick changes it only on a transition, so
     * displayView is not called again for the same state.
     */
    private boolean isShowView = true;

    private ConfirmDialog mConfirmDialog;
    private FishIconView mFishIconView;

    @Override
    public void loadView(RelativeLayout uiRelativeLayout) {
        mCurrentView = uiRelativeLayout
                .findViewById(R.id.sonar_view);
        mLayout = new SonarBTLayout();
        mLayout.setIViewChange(iViewChange);
        mLayout.loadView(uiRelativeLayout);

        // Both drawing views share layoutListener, so either one's layout pass reconfigures the
        // native view size.
        mSonarView = new SonarView(uiRelativeLayout.getContext());
        mSonarView.setLayoutListen(this.layoutListener);
        mFishIconView = new FishIconView(uiRelativeLayout.getContext());
        mFishIconView.setLayoutListen(this.layoutListener);

        // The old handler is stopped before it is replaced, or its message chains would keep
        // running beside the new one's.
        if (null != mHandler) {
            Log.d(TAG, "onStop SonarLayout ....");
            mHandler.onStop();
        }
        // The main looper makes every handler branch run on the UI thread, where it may touch
        // views.
        mHandler = new SonarHandler(ContextUtil.getContext().getMainLooper());
        if (FishService.getOb().load(ConfigInfo.eConnType) == 0) {
            mHandler.onStart();
        }
        LanguageMg.getOb().setILanCall(iLanguageCall);
        mLayout.updateView();
    }

    /**
     * 删除声纳视图
     */
    public void onStop() {
        Log.i(TAG, "delete sonar view .... ");
        mHandler.onStop();
    }

    @Override
    public void onUpdateView() {
        // Only the view for the current UI model is attached; it is removed first because addView
        // fails for a view that already has a parent.
        if (ConfigInfo.mBigView == EViewType.sonar || ConfigInfo.mBigView == EViewType.sonar_map) {
            if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                mCurrentView.removeView(mSonarView);
                mCurrentView.addView(mSonarView);
                NDK.libUIShowDetails(1, 0, 1, 1);
                mSonarView.resetView();
            } else if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
                mCurrentView.removeView(mFishIconView);
                mCurrentView.addView(mFishIconView);
                NDK.libUIShowDetails(-1, 0, 0, 0);
                mFishIconView.resetView();
            }
        }

        // The buttons show only when sonar alone is the big view, not in sonar_map.
        if (ConfigInfo.mBigView == EViewType.sonar) {
            onShowViewBtn(1);
        } else {
            onShowViewBtn(0);
        }

        Log.i(TAG, "sonar resetView w=" + mCurrentView.getWidth() + ",h=" + mCurrentView.getHeight());
    }

    @Override
    public void onShowViewBtn(int isShow) {
        if (isShow == 1) {
            mLayout.showButton(true);
        } else {
            mLayout.showButton(false);
        }
    }

    @Override
    public void unload() {
        // The handler is stopped before the layout unloads and the views are removed, so no queued
        // message touches them afterwards.
        if (mHandler != null) {
            mHandler.onStop();
        }
        mLayout.unload();
        this.mCurrentView.removeAllViews();
    }

    private void displayView(boolean bView) {
        mLayout.displayView(bView);
    }

    /**
     * Only a show request restarts the 2500 ms hide timer; a hide request just updates the layout.
     */
    private void updateAlarmMsg(boolean bShow) {
        mLayout.updateAlarmMsg(bShow);
        if (bShow) {
            mHandler.removeMessages(MSG_HIDE_ALARM_VIEW);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALARM_VIEW, 2500);
        }
    }

    private void addNotice(String sText) {
        AlarmMsgInfo info = new AlarmMsgInfo();
        info.sText = sText;
        // The shared alarm list is capped at 100 entries; any further notices are dropped without
        // notice.
        if (FishService.getOb().mAlarm.size() < 100)
            FishService.getOb().mAlarm.add(info);
        // A handler is created and started here only when loadView has not yet made one.
        if (mHandler == null) {
            mHandler = new SonarHandler(ContextUtil.getCurrentActivity()
                    .getMainLooper());
            mHandler.onStart();
        }
    }


    /**
     * 关闭所有弹窗
     */
    public void closeAll() {
        mLayout.closeDialog();
    }

    /**
     * Any orientation other than landscape, including undefined, is reported as portrait.
     */
    private int getViewMode() {
        Configuration configuration = ContextUtil.getContext().getResources()
                .getConfiguration(); // 获取设置的配置信息
        int ori = configuration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return FF788_VIEW_LANDSCAPE_MODE;// 横向
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return FF788_VIEW_PORTRAIT_MODE;// 纵向
        }
        return FF788_VIEW_PORTRAIT_MODE;
    }

    SonarView.OnLayoutListener layoutListener = new SonarView.OnLayoutListener() {

        @Override
        public void onLayouted(View view, int w, int h) {
            Log.i(TAG, "sonar w=" + w + ",h=" + h + " ，mode=" + getViewMode());
            // Sizes below 120 by 80 are ignored, so early or collapsed layout passes do not reach
            // the native side.
            if (w < 120 || h < 80)
                return;
            NDK.setViewMode(getViewMode(), w, h);
            // Stop must come before start, because onStart returns early while mRunning is set;
            // the pair restarts every chain for the new size.
            mHandler.onStop();
            mHandler.onStart();
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void exit() {
        Log.i(TAG, "exit sonar ...");
    }

    @Override
    public void setViewChangeEvent(IWindowEvent viewChangeEvent) {
        mViewChangeEvent = viewChangeEvent;
        mLayout.setViewChangeEvent(viewChangeEvent);
    }

    /**
     * Called from every onStart, so the keel offset is set back to zero in the current unit's
     * scale each time polling starts.
     */
    private void setKeelOff() {
        int nUnit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0);
        boolean isEnglish = false;
        // A unit value of 2 or more (feet) selects the wider -9.9..9.9 keel offset scale; below 2
        // the -3..3 scale is used.
        if (nUnit < 2) {
            isEnglish = false;
        } else {
            isEnglish = true;
        }
        // k is the index of 0.0 in a list that steps by 0.1 from the scale start. Example: from -3
        // it takes 30 steps, so k is 30; from -9.9 it is 99.
        int k = 0;
        if (isEnglish) {
            double d = -9.9;
            boolean b = true;
            while (b) {
                // fixed locale so the decimal separator always matches "0.0"
                String strValue = String.format(Locale.US, "%.1f", d);
                // Repeated additions of 0.1 leave d near zero but not exactly zero, and it may
                // format as negative, so both strings are checked.
                if (strValue.equals("0.0") || strValue.equals("-0.0")) {
                    break;
                }
                k += 1;
                d = d + 0.1;
                // The upper bound only ends the loop if zero is never found; both scales contain
                // zero.
                if (d > 9.9) {
                    b = false;
                }
            }
        } else {
            double d = -3;
            boolean b = true;
            while (b) {
                String strValue = String.format(Locale.US, "%.1f", d);
                if (strValue.equals("0.0") || strValue.equals("-0.0")) {
                    break;
                }
                k += 1;
                d = d + 0.1;
                if (d > 3) {
                    b = false;
                }
            }
        }
        // The native option is written only when its stored index differs from k, which avoids a
        // redundant set.
        int vd = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.KEEL_OFFSET, 0);
        if (vd != k) {
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.KEEL_OFFSET, k);
        }
        Log.i(TAG, "sonar vd=" + vd + ",kid=" + k);
    }

    /**
     * Confirm exits the app through the layout's window event; cancel does nothing, and its button
     * is hidden anyway.
     */
    ConfirmDialog.IConfirmDialog iConfirmDialog = new ConfirmDialog.IConfirmDialog() {

        @Override
        public void onConfirm() {
            mLayout.mViewChangeEvent.onExitApp();
        }

        @Override
        public void onCancel() {
        }
    };

    HandlerMg.IMsgCall iCall = new HandlerMg.IMsgCall() {

        @Override
        public void onCall(int msgId) {
            if (msgId == HandlerMg.UI_MSG_LOSE_MASTER) {
                // A dialog that is already showing is kept, so repeated lost-master calls do not
                // stack dialogs.
                if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                    return;
                }
                mConfirmDialog = new ConfirmDialog(
                        ContextUtil.getCurrentActivity());
                String sMsg = LanguageMg.getOb().getResources()
                        .getString(R.string.lose_master_hint);
                int nHeight = 0;
                int nWidth = 0;
                // Portrait 1080x1920 gives 720 by 640; landscape 1920x1080 gives 740 by 460.
                if (ContextUtil.getWidth() <= ContextUtil.getHeight()) {
                    nWidth = 2 * ContextUtil.getWidth() / 3;
                    nHeight = ContextUtil.getHeight() / 3;
                } else {
                    nWidth = ContextUtil.getWidth() / 3 + 100;
                    nHeight = ContextUtil.getHeight() / 3 + 100;
                }
                mConfirmDialog.hideCancel();
                mConfirmDialog.showDialog(sMsg, iConfirmDialog, nWidth, nHeight);
            }
        }

        @Override
        public void onCall(int msgId, Object param) {
        }
    };

    /**
     * A language change rebuilds the control texts through the layout's updateView.
     */
    LanguageMg.ILanguageCall iLanguageCall = new LanguageMg.ILanguageCall() {

        @Override
        public void onLanguage(int nType) {
            mLayout.updateView();
        }
    };

    /**
     * A reset redraws the current view and buttons; a notice goes into the shared alarm list;
     * closing fish icons clears the scene view when it exists.
     */
    IViewChange iViewChange = new IViewChange() {

        @Override
        public void onResetView() {
            onUpdateView();
        }

        @Override
        public void onNotice(String msg) {
            addNotice(msg);
        }

        @Override
        public void onCloseFishIcon() {
            if (mFishIconView != null)
                mFishIconView.clearAllFishIcon();
        }
    };
}
