/*
 * Drives the sonar screen's control overlay, binding its buttons, popups and depth, temperature,
 * voltage and gain readouts. loadView finds the widgets in a root layout, picks the landscape or
 * portrait set from the device orientation or the root layout's tag, and attaches one shared click
 * listener. Clicks toggle popups and dialogs, send keys or menu options through NDK, or flip
 * static ConfigInfo modes and refresh the view. The periodic update methods pull values from NDK
 * and FishService into whichever widgets were bound, so loadView must run before any of them.
 * Popups and the menu dialog report back through iSettingListener.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.info.SonarInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.AlarmPop;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.HelpDialog;
import com.welvivel.fishfinder.tsbk.dialog.NetSettingDialog;
import com.welvivel.fishfinder.tsbk.dialog.SensitivityPop;
import com.welvivel.fishfinder.tsbk.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.BorderTextView;
import com.welvivel.fishfinder.tsbk.view.IWindowEvent;

public class SonarBTLayout extends ASonarLayout {

    private static final String TAG = "SonarBTLayout";
    private ImageButton mSensitivityBtn;
    private ImageButton mAlarmBtn;
    private ImageButton mSettingBtn;
    private ImageButton mBackBtn;
    private ImageButton mModelBtn;
    private RelativeLayout mSensitivityLayout;
    /**
     * Voltage image, the plain TextView readouts, the Wi-Fi layout, the connection widgets and the
     * play and help buttons are bound only in landscape and stay null in portrait.
     */
    private ImageView mVoltageImg;
    private TextView mVoltageText;
    private TextView mDepthText;
    private TextView mTempText;
    /**
     * The BorderTextView readouts are bound only in portrait, so each readout has exactly one of
     * its two fields set.
     */
    private BorderTextView mVoltageBText;
    private BorderTextView mDepthBText;
    private BorderTextView mTempBText;
    private LinearLayout mWiFiLayout;
    private TextView mConnHint;
    private ImageView mConnIcon;
    private ImageButton mSonarStyleBtn;
    private ImageButton mSonarPlayBtn;
    private ImageButton mHelpBtn;
    private TextView mAlarmMsgHint;
    private TextView mSensitivityText;
    private ImageButton mZoomBtn;
    private ImageButton mFishBtn;
    /**
     * Popup and dialog references are kept so that a second click on the same button can dismiss
     * the open one instead of stacking another.
     */
    private SensitivityPop mSensitivityPop;
    private AlarmPop mAlarmPop;
    private SonarMenuDialog mSonarMenuDialog;
    private NetSettingDialog mNetSettingDialog;
    private HelpDialog mHelpDialog;
    private ConfirmDialog mDialog;

    /**
     * Only the int-flag overload does anything; loadView registers this receiver under three
     * message keys.
     */
    UINotice.IUINotice notice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String msg, long l, double v, String s) {

        }

        @Override
        public void onNotice(String msg, Object obj) {

        }

        @Override
        public void onNotice(String msg, int screenFlag) {
            // msg must not be null, since equals is called on it; keys other than these two are
            // ignored.
            if (msg.equals("exit_app")) {
                mViewChangeEvent.onExitApp();
            } else if (msg.equals("wx_share_fail")) {
                showWxShareFailDialog();
            }
        }
    };

    /**
     * Returns false for every call.
     */
    @Override
    public boolean onClick() {
        return false;
    }

    /**
     * Several fields bound here are later used without null checks (sensitivity text, alarm
     * button, style button, alarm hint, zoom button), so the layout must contain those ids and
     * this must run before any update method.
     */
    @Override
    public void loadView(RelativeLayout root) {
        mSensitivityBtn = root.findViewById(R.id.sensitivity_btn);
        mSensitivityLayout = root.findViewById(R.id.sensitivity_layout);
        mSensitivityText = root.findViewById(R.id.sensitivityr_txt);
        mAlarmBtn = root.findViewById(R.id.alarm_btn);
        mSettingBtn = root.findViewById(R.id.setting_btn);
        mBackBtn = root.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(listener);
        mModelBtn = root.findViewById(R.id.model_btn);
        mModelBtn.setOnClickListener(listener);
        // Model button starts with the sonar image when sonar is the big view and the map image
        // otherwise; the click handler shows the opposite one.
        if (ConfigInfo.mBigView == EViewType.sonar) {
            mModelBtn.setImageResource(R.drawable.sonar_btn);
        } else {
            mModelBtn.setImageResource(R.drawable.map_btn);
        }
        int phoneOrientation = ContextUtil.getContext().getResources().getConfiguration().orientation;
        RelativeLayout rootLayout = root.findViewById(R.id.root_layout);
        Object tag = rootLayout.getTag();
        // A non-empty layout tag overrides the device orientation
        int orientation = phoneOrientation;
        // The tag must not be null, since toString is called on it. "land" forces landscape, and
        // any other non-empty text forces portrait.
        if(!tag.toString().equals("")){

            String tagString = tag.toString();
            if(tagString.equals("land")){
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }else{
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        // Only the landscape branch wires the play and help buttons, so those features exist only
        // in landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVoltageText = root.findViewById(R.id.voltage_txt);
            mVoltageImg = root.findViewById(R.id.voltage_img);
            mDepthText = root.findViewById(R.id.depth_txt);
            mTempText = root.findViewById(R.id.temp_txt);
            mWiFiLayout = root.findViewById(R.id.wifi_layout);
            mConnHint = root.findViewById(R.id.conn_state_txt);
            mConnIcon = root.findViewById(R.id.conn_state_img);
            mSonarPlayBtn = root.findViewById(R.id.sonar_play_btn);
            mHelpBtn = root.findViewById(R.id.sonar_help_btn);
            mSonarPlayBtn.setOnClickListener(listener);
            mHelpBtn.setOnClickListener(listener);
        } else {
            // Portrait reuses the depth_txt and temp_txt ids but binds them as BorderTextView;
            // size_type is set to 1 on temperature and voltage only, not on depth.
            mVoltageBText = root.findViewById(R.id.voltage_txt_b);
            mDepthBText = root.findViewById(R.id.depth_txt);
            mTempBText = root.findViewById(R.id.temp_txt);
            mTempBText.size_type = 1;
            mVoltageBText.size_type = 1;
        }
        mSonarStyleBtn = root.findViewById(R.id.sonar_style_btn);
        mSonarStyleBtn.setOnClickListener(listener);
        if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
            mSonarStyleBtn.setImageResource(R.drawable.sonar_model);
        } else {
            mSonarStyleBtn.setImageResource(R.drawable.sonar_cj);
        }
        mAlarmMsgHint = root.findViewById(R.id.alarm_msg_hint);
        mZoomBtn = root.findViewById(R.id.zoom_btn);
        mFishBtn = root.findViewById(R.id.fish_btn);
        // The Wi-Fi layout and fish button may be absent, so their listeners are attached only
        // when found.
        if (mWiFiLayout != null) {
            mWiFiLayout.setOnClickListener(listener);
        }
        mZoomBtn.setOnClickListener(listener);
        if (mFishBtn != null) {
            mFishBtn.setOnClickListener(listener);
        }
        mSensitivityBtn.setOnClickListener(listener);
        mAlarmBtn.setOnClickListener(listener);
        mSettingBtn.setOnClickListener(listener);
        // Three keys are registered here; unload removes only "show_net_setting".
        UINotice.getOb().onRegister("show_net_setting", notice);
        UINotice.getOb().onRegister("exit_app", notice);
        UINotice.getOb().onRegister("wx_share_fail", notice);
    }

    /**
     * Dispatches by comparing the clicked view with each bound field; a field left null in this
     * orientation never equals a real view, so its branch is skipped.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mSensitivityBtn)) {
                showSensitivityPop();
            } else if (v.equals(mAlarmBtn)) {
                showAlarmPop();
            } else if (v.equals(mFishBtn)) {
                showFishCharPop();
            } else if (v.equals(mZoomBtn)) {
                showZoomPop();
            } else if (v.equals(mSettingBtn)) {
                showSonarMenuDialog();
            } else if (v.equals(mWiFiLayout)) {
                showNetSettingDialog();
            } else if (v.equals(mSonarPlayBtn)) {
                // The key is sent first and the lock state is read afterwards, so the image
                // reflects the new state: 0 shows the play image, anything else the pause image.
                NDK.onKey(Define.BTN_PLAY);
                if (NDK.getLockState() == 0) {
                    mSonarPlayBtn.setImageResource(R.drawable.sonar_play);
                } else {
                    mSonarPlayBtn.setImageResource(R.drawable.sonar_pause);
                }
            } else if (v.equals(mHelpBtn)) {
                showHelpDialog();
            } else if (v.equals(mModelBtn)) {
                // The image is flipped before the view change is requested, and the request always
                // passes EViewType.sonar whatever the current big view is.
                if (ConfigInfo.mBigView == EViewType.sonar) {
                    mModelBtn.setImageResource(R.drawable.map_btn);
                } else {
                    mModelBtn.setImageResource(R.drawable.sonar_btn);
                }
                mViewChangeEvent.onViewChang(EViewType.sonar);
            } else if (v.equals(mBackBtn)) {
                mViewChangeEvent.onExitApp();
            } else if (v.equals(mSonarStyleBtn)) {
                // Toggles the shared static UI model between common and scene, then rebuilds
                // through changeSonarView.
                if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
                    ConfigInfo.eSonarUIModel = ESonarUIModel.scene;
                    mSonarStyleBtn.setImageResource(R.drawable.sonar_cj);
                } else {
                    ConfigInfo.eSonarUIModel = ESonarUIModel.common;
                    mSonarStyleBtn.setImageResource(R.drawable.sonar_model);
                }
                changeSonarView();
            }
        }
    };
    /**
     * Route "uimodel" rebuilds the view; any other route reloads the menu-driven state through
     * loadData. route must not be null.
     */
    SonarLayout.ISettingListener iSettingListener = new SonarLayout.ISettingListener() {
        @Override
        public void onChange(String route) {
            if (route.equals("uimodel")) {
                changeSonarView();
            } else {
                loadData();
            }
        }
    };

    @Override
    public void unload() {
        // Unregisters only this key; the receiver stays registered under "exit_app" and
        // "wx_share_fail".
        UINotice.getOb().unRegister("show_net_setting");
    }

    @Override
    public void updateView() {

        // Connection text and icon change only when the state is connect; in any other state this
        // method leaves them as they were.
        Resources resources = LanguageMg.getOb().getResources();
        if (ConfigInfo.eConnState == EConnState.connect) {
            if (mConnHint != null) {
                mConnHint.setText(resources.getString(R.string.connect));
                mConnIcon.setImageResource(R.drawable.conn_ok);
            }
        }
        // Lock state 0 shows the play image and anything else the pause image, matching the click
        // handler.
        if (NDK.getLockState() == 0) {
            if (mSonarPlayBtn != null) {
                mSonarPlayBtn.setImageResource(R.drawable.sonar_play);
            }
        } else {
            if (mSonarPlayBtn != null) {
                mSonarPlayBtn.setImageResource(R.drawable.sonar_pause);
            }
        }
        if (ConfigInfo.eSonarUIModel == ESonarUIModel.common) {
            mSonarStyleBtn.setImageResource(R.drawable.sonar_model);
        } else {
            mSonarStyleBtn.setImageResource(R.drawable.sonar_cj);
        }
    }

    /**
     * Reads gain, zoom, fish-symbol and alarm state from NDK and sets each control's image; a
     * value outside the listed cases leaves that control's image unchanged.
     */
    @Override
    public void loadData() {
        // Gain is shown one higher than NDK reports: a raw 49 is displayed as "50%".
        int nGain = NDK.getSonarGain() + 1;
        mSensitivityText.setText(nGain + "%");

        int nZoomState = NDK.getZoomState();
        if (nZoomState == 0) {
            if (mZoomBtn != null) {
                mZoomBtn.setImageResource(R.drawable.zoom_out_btn);
            }
        } else if (nZoomState == 1) {
            if (mZoomBtn != null) {
                mZoomBtn.setImageResource(R.drawable.zoom_in_btn);
            }
        }

        // Fish symbols use 0 for off and 2 for on; the toggle in showFishCharPop writes only these
        // two values.
        int nFish = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0);
        if (nFish == 0) {
            if (mFishBtn != null) {
                mFishBtn.setImageResource(R.drawable.fish_off_btn);
            }
        } else if (nFish == 2) {
            if (mFishBtn != null) {
                mFishBtn.setImageResource(R.drawable.fish_on_btn);
            }
        }
        // Alarm values map to images as 0 off, 1 alarm_b, 2 alarm_m, 3 alarm_s.
        int nAlarm = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0);
        if (nAlarm == 0) {
            mAlarmBtn.setImageResource(R.drawable.alarm_off_btn);
        } else if (nAlarm == 3) {
            mAlarmBtn.setImageResource(R.drawable.alarm_s_btn);
        } else if (nAlarm == 2) {
            mAlarmBtn.setImageResource(R.drawable.alarm_m_btn);
        } else if (nAlarm == 1) {
            mAlarmBtn.setImageResource(R.drawable.alarm_b_btn);
        }
        // An open alarm popup is given the same value so its selection stays in step with the
        // button.
        if (mAlarmPop != null)
            mAlarmPop.updateView(nAlarm);
        updateFrequency();
    }

    @Override
    public void updateFrequency() {

    }

    @Override
    public void updateDepth() {
        // Fills a fresh SonarInfo and uses it only when getSonarInfo returns 0; on any other
        // result neither readout changes.
        SonarInfo sonarInfo = new SonarInfo();
        if (NDK.getSonarInfo(sonarInfo) == 0) {
            // Depth is written only when depth_reading_state is 0, but temperature is written
            // whenever the read succeeds. Example: depth 12.34 in metric gives "12.3M".
            if (sonarInfo.depth_reading_state == 0) {
                // String.format without a locale uses the default one, so the decimal separator
                // can be a comma.
                String tempDepth = String.format("%.1f", sonarInfo.water_depth);
                if (sonarInfo.IsMetricUnit == 1) {
                    tempDepth += "M";
                } else {
                    tempDepth += "Ft";
                }
                // Exactly one of the two depth fields is bound, depending on orientation; the same
                // text is also kept in ConfigInfo.
                if (mDepthText != null) {
                    mDepthText.setText(tempDepth);
                } else if (mDepthBText != null) {
                    mDepthBText.setText(tempDepth);
                }
                ConfigInfo.sWxWaterDepth = tempDepth;
            }
            // Example: 18.26 in Celsius becomes "18.3℃"; the string is also stored in ConfigInfo.
            String tempWater = String.format("%.1f", sonarInfo.temperature);
            if (sonarInfo.IsCelsiusUnit == 1) {
                tempWater += "℃";
            } else {
                tempWater += "℉";
            }
            if (mTempText != null) {
                mTempText.setText(tempWater);
            } else if (mTempBText != null) {
                mTempBText.setText(tempWater);
            }
            ConfigInfo.sWxWaterTemp = tempWater;
        }
    }

    @Override
    public void updateAlarmMsg(boolean visible) {
        if (visible) {
            if (FishService.getOb().mAlarm.size() > 0) {
                // An alarm without its own text falls back to SonarLayout.getText for its type.
                if (FishService.getOb().mAlarm.get(0).sText == null) {
                    mAlarmMsgHint.setText(SonarLayout.getText(FishService.getOb().mAlarm.get(0).nType));
                } else {
                    mAlarmMsgHint.setText(FishService.getOb().mAlarm.get(0).sText);
                }
                mAlarmMsgHint.setVisibility(View.VISIBLE);
                FishService.getOb().mAlarm.remove(0);
            } else {
                mAlarmMsgHint.setVisibility(View.GONE);
            }
        } else {
            mAlarmMsgHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateVoltage() {
        // Power state minus one, clamped to 0..9, drives both the percentage and the image level.
        // Example: state 5 gives level 4, "50%" and image level 4; state 0 clamps to level 0 and
        // "10%"; 15 clamps to 9 and "100%".
        int level = NDK.getDevicePowerState() - 1;
        if (level > 9) {
            level = 9;
        } else if (level < 0) {
            level = 0;
        }
        // Landscape shows the text and battery image; portrait has only the bordered text.
        if (mVoltageText != null) {
            mVoltageText.setText((level + 1) * 10 + "%");
            mVoltageImg.setImageLevel(level);
        } else if (mVoltageBText != null) {
            mVoltageBText.setText((level + 1) * 10 + "%");
        }
    }

    @Override
    public void updateGpsCompass() {

    }

    @Override
    public void updateWifiState() {

    }

    /**
     * Last displayed gain, so updateGain touches the text only when the value changes.
     */
    private int nGain = 0;

    @Override
    public void updateGain() {
        // Same plus-one mapping as loadData: raw 49 shows "50%".
        int nValue = NDK.getSonarGain() + 1;
        if (nGain == nValue) {
            return;
        }
        nGain = nValue;
        mSensitivityText.setText(nGain + "%");
    }

    @Override
    public void displayView(boolean isShow) {

    }

    @Override
    public void showButton(boolean isShow) {
        // The help button exists only in landscape, so this does nothing in portrait.
        if (mHelpBtn == null) {
            return;
        }
        if (isShow) {
            mHelpBtn.setVisibility(View.VISIBLE);
        } else {
            mHelpBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Acts as a toggle: an open popup is dismissed, otherwise a new one is created and anchored at
     * the sensitivity layout's position and size.
     */
    private void showSensitivityPop() {
        if (mSensitivityPop != null) {
            Log.i(TAG, "show = " + mSensitivityPop.isShow());
            if (mSensitivityPop.isShow()) {
                mSensitivityPop.dismiss();
                return;
            }
        }
        mSensitivityPop = new SensitivityPop(ContextUtil.getContext());
        int x = (int) mSensitivityLayout.getX();
        int y = (int) mSensitivityLayout.getY();
        int width = mSensitivityLayout.getWidth();
        int height = mSensitivityLayout.getHeight();
        mSensitivityPop.showPopWindow(mSensitivityLayout, x, y, width, height, iSettingListener);
    }

    /**
     * Same toggle pattern as the sensitivity popup, anchored at the alarm button's bounds.
     */
    private void showAlarmPop() {
        if (mAlarmPop != null) {
            Log.i(TAG, "show = " + mAlarmPop.isShow());
            if (mAlarmPop.isShow()) {
                mAlarmPop.dismiss();
                return;
            }
        }
        mAlarmPop = new AlarmPop(ContextUtil.getContext());
        int x = (int) mAlarmBtn.getX();
        int y = (int) mAlarmBtn.getY();
        int width = mAlarmBtn.getWidth();
        int height = mAlarmBtn.getHeight();
        mAlarmPop.showPopWindow(mAlarmBtn, x, y, width, height, iSettingListener);
    }

    /**
     * Any nonzero current value counts as on and switches to 0; only the off direction notifies
     * iViewChange so it can close the fish icon.
     */
    private void showFishCharPop() {
        if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0) == 0) {
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);
            mFishBtn.setImageResource(R.drawable.fish_on_btn);
        } else {
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 0);
            mFishBtn.setImageResource(R.drawable.fish_off_btn);
            iViewChange.onCloseFishIcon();
        }
    }

    /**
     * Ignored in scene mode. BTN_ZOOM is sent either way; the image and nSonarChannel follow the
     * zoom state read before the key: 0 gives zoom_in and channel 2, otherwise zoom_out and
     * channel 1.
     */
    private void showZoomPop() {
        if (ConfigInfo.eSonarUIModel == ESonarUIModel.scene) {
            return;
        }
        if (NDK.getZoomState() == 0) {
            NDK.onKey(Define.BTN_ZOOM);
            mZoomBtn.setImageResource(R.drawable.zoom_in_btn);
            ConfigInfo.nSonarChannel = 2;
        } else {
            NDK.onKey(Define.BTN_ZOOM);
            mZoomBtn.setImageResource(R.drawable.zoom_out_btn);
            ConfigInfo.nSonarChannel = 1;
        }
    }

    /**
     * A second click cancels the open menu dialog; otherwise a new one is created and reports
     * changes through iSettingListener.
     */
    private void showSonarMenuDialog() {
        if (mSonarMenuDialog != null && mSonarMenuDialog.isShowing()) {
            mSonarMenuDialog.cancel();
            return;
        }
        mSonarMenuDialog = new SonarMenuDialog(ContextUtil.getCurrentActivity());
        mSonarMenuDialog.showDialog(iSettingListener);
    }

    private void showNetSettingDialog() {
        if (mNetSettingDialog != null && mNetSettingDialog.isShowing()) {
            mNetSettingDialog.cancel();
            return;
        }
        // The constructor's second argument is passed as 1 here.
        mNetSettingDialog = new NetSettingDialog(ContextUtil.getCurrentActivity(), 1);
        mNetSettingDialog.showDialog();
    }

    /**
     * Unlike the other dialogs this does not toggle: a click while it is showing does nothing.
     * Otherwise it is shown at half the screen width and height.
     */
    private void showHelpDialog() {
        if (mHelpDialog != null && mHelpDialog.isShowing()) {
            return;
        }
        mHelpDialog = new HelpDialog(ContextUtil.getCurrentActivity());

        int w = ContextUtil.getWidth();
        int h = ContextUtil.getHeight();
        mHelpDialog.showDialog(w / 2, h / 2);
    }

    /**
     * Closes only the two popups; the menu, network, help and confirm dialogs are left as they
     * are.
     */
    @Override
    public void closeDialog() {
        if (mSensitivityPop != null && mSensitivityPop.isShow()) {
            mSensitivityPop.dismiss();
        }
        if (mAlarmPop != null && mAlarmPop.isShow()) {
            mAlarmPop.dismiss();
        }
    }

    /**
     * iViewChange must be set first; the layout is reset only when the big view is sonar or
     * sonar_map, while the buttons are refreshed in every case.
     */
    private void changeSonarView() {
        if (ConfigInfo.mBigView == EViewType.sonar
                || ConfigInfo.mBigView == EViewType.sonar_map) {
            iViewChange.onResetView();
        }
        updateView();
    }

    @Override
    public void setIViewChange(SonarLayout.IViewChange iViewChange) {
        this.iViewChange = iViewChange;
    }

    @Override
    public void setViewChangeEvent(IWindowEvent event) {
        this.mViewChangeEvent = event;
    }

    /**
     * Ignored while the previous confirm dialog is still showing.
     */
    private void showWxShareFailDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        int w = ContextUtil.getWidth();
        int h = ContextUtil.getHeight();

        // Use portrait proportions for the dialog size
        if (w > h) {
            w = h;
            h = ContextUtil.getWidth();
        }
        // Example: a 1920x1080 screen becomes w=1080, h=1920, giving 864 by 691 (1920*0.36=691.2,
        // truncated).
        int width = (int) (w * 0.8);
        int height = (int) (h * 0.36);
        this.mDialog = new ConfirmDialog(ContextUtil.getCurrentActivity());
        String content = LanguageMg.getOb().getString(R.string.map_share_fail);
        this.mDialog.showDialog(content, null, width, height);
    }
}
