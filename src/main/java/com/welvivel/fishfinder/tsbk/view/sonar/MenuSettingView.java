/*
 * Builds the sonar settings page: loadView inflates the layout into the menu container, finds
 * every button and seek bar, and hooks them to two shared listeners before calling loadData.
 * loadData reads each option from the native menu through NDK.menuOption and paints the current
 * choice, labels and hints. Button clicks write a new option and repaint. Seek bars show labels
 * while dragging and write only when released. The depth alarm labels come from mDepthAlarmList,
 * which getDepthAlarm rebuilds from the current unit. The bar's progress is the index into that
 * list.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.tsbk.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

import java.util.ArrayList;

/*
*聲納 菜單 設置
*/

public class MenuSettingView extends IMenuView {

    @Override
    public void loadView(Context context, ScrollView scrollView, LinearLayout vgMenu, int rootWidth, int rootHeight) {
        // The view is inflated with no parent, and measure(0,0) uses unspecified size specs, so
        // getMeasuredHeight returns the layout's natural height.
        sView = LayoutInflater.from(context).inflate(R.layout.sonar_menu_setting,null);
        vgMenu.removeAllViews();
        sView.measure(0,0);
        int height = sView.getMeasuredHeight();
        // In portrait (width smaller than height) the page is given 100 extra pixels of height.
        // Landscape uses the measured height as is.
        if(ContextUtil.getWidth() < ContextUtil.getHeight()){
            vgMenu.addView(sView,rootWidth,height + 100);
        }else {
            vgMenu.addView(sView,rootWidth,height);
        }
        // Kept so the seek bar listener can stop and restore the ScrollView's touch interception
        // during a drag.
        mScrollView = scrollView;

        mUnitMC = sView.findViewById(R.id.unit_mc_txt);
        mUnitMF = sView.findViewById(R.id.unit_mf_txt);
        mUnitFC = sView.findViewById(R.id.unit_fc_txt);
        mUnitFF = sView.findViewById(R.id.unit_ff_txt);
        mUnitMC.setOnClickListener(listener);
        mUnitMF.setOnClickListener(listener);
        mUnitFC.setOnClickListener(listener);
        mUnitFF.setOnClickListener(listener);

        mFishAlarmOff = sView.findViewById(R.id.fish_alarm_off);
        mFishAlarmB = sView.findViewById(R.id.fish_alarm_b);
        mFishAlarmM = sView.findViewById(R.id.fish_alarm_m);
        mFishAlarmS = sView.findViewById(R.id.fish_alarm_s);
        mFishAlarmOff.setOnClickListener(listener);
        mFishAlarmB.setOnClickListener(listener);
        mFishAlarmM.setOnClickListener(listener);
        mFishAlarmS.setOnClickListener(listener);

        mFishIconOffOff = sView.findViewById(R.id.fish_icon_off_off);
        mFishIconOnOff = sView.findViewById(R.id.fish_icon_on_off);
        mFishIconOnOn = sView.findViewById(R.id.fish_icon_on_on);
        mFishIconOffOff.setOnClickListener(listener);
        mFishIconOnOff.setOnClickListener(listener);
        mFishIconOnOn.setOnClickListener(listener);

        mBatteryAlarmBtn = sView.findViewById(R.id.battery_alarm_btn);
        mBatteryAlarmBtn.setOnClickListener(listener);

        mRefreshSeekBar = sView.findViewById(R.id.refresh_seekbar);
        mDepthSeekBar = sView.findViewById(R.id.depth_alarm_seekbar);
        mFrequencySeekBar = sView.findViewById(R.id.frequency_model);


        mAuthUser = sView.findViewById(R.id.auth_user_txt);
        mAuthUser.setOnClickListener(listener);

        mRefreshSeekBar.setOnSeekBarChangeListener(changeListener);
        mDepthSeekBar.setOnSeekBarChangeListener(changeListener);
        mFrequencySeekBar.setOnSeekBarChangeListener(changeListener);

        // On a slave device the unit buttons and the frequency bar are disabled. Fish alarm, fish
        // icon, battery, refresh and depth stay usable. getBeamAngle applies the same master check
        // again to the frequency bar.
        if (ConfigInfo.isMasterDevice == 0) {  //从机设备
            mUnitMC.setEnabled(false);
            mUnitMF.setEnabled(false);
            mUnitFC.setEnabled(false);
            mUnitFF.setEnabled(false);
            mFrequencySeekBar.setEnabled(false);
        }

        mRefreshHint = sView.findViewById(R.id.refresh_hint);
        mUnitHint = sView.findViewById(R.id.unit_hint);
        mFishAlarmHint = sView.findViewById(R.id.fish_alarm_hint);
        mFishIconHint = sView.findViewById(R.id.fish_icon_hint);
        mBatteryAlarmHint = sView.findViewById(R.id.battery_alarm_hint);
        mDepthAlarmHint = sView.findViewById(R.id.depth_alarm_hint);
        mFrequencyHint = sView.findViewById(R.id.frequency_model_hint);

        // Must come after every findViewById above, since loadData writes into all of these
        // fields.
        loadData();
    }

    @Override
    public void unLoad() {

    }

    /**
     * Re-reads every option from the native side and repaints the whole page. The unit buttons
     * call it again so the depth alarm list is rebuilt in the new unit.
     */
    private void loadData() {
        // Resources come from LanguageMg, so all labels follow the language chosen in the app
        // rather than the view's context.
        re = LanguageMg.getOb().getResources();

        String tempOff = re.getString(R.string.off);
        mFishAlarmOff.setText(tempOff);

        String tempBi = re.getString(R.string.snmnu_large);
        mFishAlarmB.setText(tempBi);
        // Fish alarm labels are cumulative: the second button reads large/medium and the third
        // large/medium/small.
        String tempSmallM = re.getString(R.string.snmnu_large) + "/" + re.getString(R.string.snmnu_medium);
        mFishAlarmM.setText(tempSmallM);
        String tempSmallS = re.getString(R.string.snmnu_large) + "/" + re.getString(R.string.snmnu_medium) + "/" + re.getString(R.string.snmnu_small);
        mFishAlarmS.setText(tempSmallS);

        String tempFishIconOffOff = re.getString(R.string.off) + "/" + re.getString(R.string.off);
        mFishIconOffOff.setText(tempFishIconOffOff);
        String tempFishIconOnOff = re.getString(R.string.on) + "/" + re.getString(R.string.off);
        mFishIconOnOff.setText(tempFishIconOnOff);
        String tempFishIconOnOn = re.getString(R.string.on) + "/" + re.getString(R.string.on);
        mFishIconOnOn.setText(tempFishIconOnOn);

        //刷新速度
        mRefreshSeekBar.setMaxValue(9);
        // This maximum is only temporary; it is replaced below with the last index of
        // mDepthAlarmList once that list is built.
        mDepthSeekBar.setMaxValue(100);
        // Chart speed is stored as 0..9 and shown as (progress + 1) * 10, so 0 shows "10" and 9
        // shows "100". A negative reply is treated as 0.
        int progress = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.CHART_SPEED, 0);
        if (progress < 0) progress = 0;
        mRefreshSeekBar.setProgress(progress);
        mRefreshSeekBar.showText((progress + 1) * 10 + "");

        //测量单位
        updateUnit(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0));
        updateFishAlarm(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0));
        updateFishIcon(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0));
        updateShareTracks();
        updateSmallView(0);
        updateBatteryAlarm();
        //获取深度警报
        getDepthAlarm();
        // A metric list holds "Off" plus 1M..30M, which is 31 entries, so the maximum is 30. An
        // imperial list holds "Off" plus 3Ft..99Ft, which is 98 entries, so the maximum is 97.
        int maxIndex = mDepthAlarmList.size();
        mDepthSeekBar.setMaxValue(maxIndex - 1);
        // The stored index picks a label directly. For example, 5 shows "5M" in metric but "7Ft"
        // in feet, because the feet list starts at 3. A stored value at or past the list size
        // leaves the bar and its text unchanged.
        progress = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_ALARM, 0);
        if (progress < mDepthAlarmList.size()) {
            if (progress < 0) progress = 0;
            String value = mDepthAlarmList.get(progress);
            mDepthSeekBar.setProgress(progress);
            mDepthSeekBar.showText(value);
        }
        // The frequency bar has two positions: 0 for 83Khz and 1 for 200Khz, as set by
        // getBeamAngle.
        mFrequencySeekBar.setMaxValue(1);
        getBeamAngle(ConfigInfo.nDeviceType, NDK.getFrequencyWorkMode());
        mRefreshHint.setText(re.getString(R.string.switcher_chart_speed));
        mUnitHint.setText(re.getString(R.string.switcher_units));
        mFishAlarmHint.setText(re.getString(R.string.switcher_fish_alarm));
        mFishIconHint.setText(re.getString(R.string.switcher_fish_symbols_depth));
        mDepthAlarmHint.setText(re.getString(R.string.switcher_depth_alarm));
        mBatteryAlarmHint.setText(re.getString(R.string.switcher_battery_alarm));
        mFrequencyHint.setText(re.getString(R.string.frequency_mode));
        mAuthUser.setText(re.getString(R.string.auth_user));
    }

    private void updateSmallView(int val) {
    }

    /**
     * One listener serves every button. It picks the action by comparing the clicked view with
     * each field.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each choice writes the new value with code 4 under the same key that loadData reads
            // with code 2. It then repaints the buttons locally instead of reading the value back,
            // except a unit choice, which reloads the page so the depth alarm list takes the unit.
            if (v.equals(mUnitMC)) {
                // Unit values 0 to 3 match the button order MC, MF, FC, FF, as updateUnit also
                // uses. Values 2 and 3 make getDepthAlarm switch the list to feet.
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 0);

                loadData();
            } else if (v.equals(mUnitMF)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 1);

                loadData();
            } else if (v.equals(mUnitFC)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 2);

                loadData();
            } else if (v.equals(mUnitFF)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.UNIT, 3);

                loadData();
            } else if (v.equals(mFishAlarmOff)) {  //鱼警报 关
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 0);

                updateFishAlarm(0);
            } else if (v.equals(mFishAlarmB)) {  //鱼警报 大
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 1);

                updateFishAlarm(1);
            } else if (v.equals(mFishAlarmM)) {  //鱼警报 中
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 2);

                updateFishAlarm(2);
            } else if (v.equals(mFishAlarmS)) {  //鱼警报 小
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);

                updateFishAlarm(3);
            } else if (v.equals(mFishIconOffOff)) {  //鱼图标显示 关闭/关闭
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 0);

                updateFishIcon(0);
            } else if (v.equals(mFishIconOnOff)) {  //鱼图标显示 显示/关闭
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 1);

                updateFishIcon(1);
            } else if (v.equals(mFishIconOnOn)) {  //鱼图标显示 显示/显示
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);

                updateFishIcon(2);
            }
            else if (v.equals(mBatteryAlarmBtn)) {
                // The battery alarm toggles by writing the opposite of the current value.
                // updateBatteryAlarm then reads it back, so the icon shows what the native side
                // holds.
                int result = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.VOLTAGE_ALARM, 0); //0:close 1:open
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.VOLTAGE_ALARM, result == 0 ? 1 : 0);
                updateBatteryAlarm();
            } else if (v.equals(mAuthUser)) {  //权限管理
                showAuthDialog();
            }
        }
    };

    private AuthorizationDialog mAuthorizationDialog;

    /**
     * Returns early while a dialog is still showing, so repeated taps do not stack dialogs.
     */
    private void showAuthDialog(){
        if (mAuthorizationDialog != null && mAuthorizationDialog.isShowing()){
            return;
        }
        // The dialog is built on the current activity, not on the context given to loadView.
        mAuthorizationDialog = new AuthorizationDialog(ContextUtil.getCurrentActivity());
        mAuthorizationDialog.showDialog(null);
        mAuthorizationDialog.setCanceledOnTouchOutside(false);
        // If a host callback was set, it is notified through onClose after the dialog is shown.
        if (null != iChange) {
            iChange.onClose();
        }
    }

    /**
     * Set by loadData and reused for every label it builds.
     */
    private Resources re;
    private View sView;
    private TextView mAuthUser;
    private TextView mRefreshHint;
    private TextView mUnitHint;
    private TextView mFishAlarmHint;
    private TextView mFishIconHint;
    private TextView mBatteryAlarmHint;
    private TextView mDepthAlarmHint;
    private TextView mFrequencyHint;

    private TextView mUnitMC;
    private TextView mUnitMF;
    private TextView mUnitFC;
    private TextView mUnitFF;

    private TextView mFishAlarmOff;
    private TextView mFishAlarmB;
    private TextView mFishAlarmM;
    private TextView mFishAlarmS;

    private TextView mFishIconOffOff;
    private TextView mFishIconOnOff;
    private TextView mFishIconOnOn;

    private ImageButton mBatteryAlarmBtn;

    private PSeekBar mRefreshSeekBar;
    private PSeekBar mDepthSeekBar;
    private PSeekBar mFrequencySeekBar;

    private ScrollView mScrollView;

    /**
     * Index i is both the depth seek bar position and the DEPTH_ALARM value stored natively; index
     * 0 is "Off".
     */
    private ArrayList<String> mDepthAlarmList = new ArrayList<String>();

    /**
     * Shared by the three seek bars. Progress is only shown while dragging, and the native option
     * is written on release.
     */
    PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(PSeekBar pSeekBar, int progress) {
            if (pSeekBar.equals(mRefreshSeekBar)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.CHART_SPEED, progress);
                mRefreshSeekBar.showText((progress + 1) * 10 + "");
            } else if (pSeekBar.equals(mDepthSeekBar)) {
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_ALARM, progress);
                String value = mDepthAlarmList.get(progress);
                mDepthSeekBar.showText(value);
            } else if (pSeekBar.equals(mFrequencySeekBar)) {
                // The frequency bar does not send its progress. It passes BTN_ESC to NDK.onKey,
                // then re-reads the work mode so getBeamAngle moves the bar to whatever mode the
                // native side reports.
                NDK.onKey(Define.BTN_ESC);
                getBeamAngle(ConfigInfo.nDeviceType, NDK.getFrequencyWorkMode());
            }
            // Lets the ScrollView intercept touches again once the drag ends. This undoes the
            // block set in onProgressChanged.
            mScrollView.requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public void onStartTrackingTouch(PSeekBar pSeekBar) {
        }

        @Override
        public void onProgressChanged(PSeekBar pSeekBar, int progress) {
            // Stops the parent ScrollView from taking the drag as a scroll while a bar is moving.
            mScrollView.requestDisallowInterceptTouchEvent(true);
            if (pSeekBar.equals(mRefreshSeekBar)) {
                mRefreshSeekBar.showText((progress + 1) * 10 + "");
            } else if (pSeekBar.equals(mDepthSeekBar)) {
                String value = mDepthAlarmList.get(progress);
                mDepthSeekBar.showText(value);
            }
        }

    };

    /**
     * Greys all four unit buttons, then marks the one for val in blue. A value outside 0 to 3
     * leaves them all grey.
     */
    private void updateUnit(int val) {
        mUnitMC.setBackgroundResource(R.drawable.fish_switch_gray);
        mUnitMF.setBackgroundResource(R.drawable.fish_switch_gray);
        mUnitFC.setBackgroundResource(R.drawable.fish_switch_gray);
        mUnitFF.setBackgroundResource(R.drawable.fish_switch_gray);

        switch (val) {
            case 0:
                mUnitMC.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 1:
                mUnitMF.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 2:
                mUnitFC.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 3:
                mUnitFF.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
        }
    }

    /**
     * Same grey-then-blue repaint for the fish alarm buttons, with values 0 to 3. Any other value
     * leaves none selected.
     */
    private void updateFishAlarm(int val) {
        mFishAlarmOff.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishAlarmB.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishAlarmM.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishAlarmS.setBackgroundResource(R.drawable.fish_switch_gray);

        switch (val) {
            case 0:   //鱼警报 关
                mFishAlarmOff.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 1:
                mFishAlarmB.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 2:
                mFishAlarmM.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 3:
                mFishAlarmS.setBackgroundResource(R.drawable.fish_switch_blue);
                break;

            default:
                break;
        }
    }

    /**
     * Same repaint for the three fish icon buttons, with values 0 to 2.
     */
    private void updateFishIcon(int val) {
        mFishIconOffOff.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishIconOnOff.setBackgroundResource(R.drawable.fish_switch_gray);
        mFishIconOnOn.setBackgroundResource(R.drawable.fish_switch_gray);

        switch (val) {
            case 0://off  off
                mFishIconOffOff.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 1://on  off
                mFishIconOnOff.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 2://on  on
                mFishIconOnOn.setBackgroundResource(R.drawable.fish_switch_blue);
                break;

            default:
                break;
        }
    }

    private void updateShareTracks() {
    }

    @SuppressWarnings("unused")
    private void save(int val, EViewType eSonarSmallView) {
        if (val == 1) {
            if (eSonarSmallView == ConfigInfo.eSonarSmallView) return;

            ConfigInfo.eSonarSmallView = eSonarSmallView;
            if (eSonarSmallView == EViewType.map) {
                SharePreference.getOb().setIntConfig("small_sonar", 0);
            } else if (eSonarSmallView == EViewType.video) {
                SharePreference.getOb().setIntConfig("small_sonar", 1);
            }
        } else if (val == 2) {
            if (eSonarSmallView == ConfigInfo.eMapSmallView) return;

            ConfigInfo.eMapSmallView = eSonarSmallView;
            if (eSonarSmallView == EViewType.sonar) {
                SharePreference.getOb().setIntConfig("small_map", 0);
            } else if (eSonarSmallView == EViewType.video) {
                SharePreference.getOb().setIntConfig("small_map", 1);
            }
        } else if (val == 3) {
            if (eSonarSmallView == ConfigInfo.eVideoSmallView) return;

            ConfigInfo.eVideoSmallView = eSonarSmallView;
            if (eSonarSmallView == EViewType.sonar) {
                SharePreference.getOb().setIntConfig("small_video", 0);
            } else if (eSonarSmallView == EViewType.map) {
                SharePreference.getOb().setIntConfig("small_video", 1);
            }
        }

        updateSmallView(val);
    }

    /**
     * Rebuilds the depth label list from the unit held by the native side, not from the buttons.
     * Unit values 2 and 3 select feet, and any other value selects meters.
     */
    protected void getDepthAlarm() {
        mDepthAlarmList.clear();
        int nMetric = 1;
        int val = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0);
        if (val >= 2) {
            nMetric = 0;
        }

        mDepthAlarmList.add("Off");
        if (nMetric == 1) {
            for (int i = 1; i <= 30; ++i) {
                mDepthAlarmList.add(i + "M");
            }
        } else {
            for (int i = 3; i <= 99; ++i) {
                mDepthAlarmList.add(i + "Ft");
            }
        }
    }

    /**
     * Only SHIP and TBOX devices can switch frequency, and only from the master (see loadView).
     * Modes 1 and 4 map to 200Khz and modes 2 and 5 to 83Khz. Any other mode leaves the bar position
     * and text as they were.
     */
    protected void getBeamAngle(EDevType type, int frequencyWorkMode) {
        // Other device types get a disabled bar with a fixed "125Khz" label, and their progress is
        // not changed.
        if (type == EDevType.SHIP || type == EDevType.TBOX) {
            mFrequencySeekBar.setEnabled(ConfigInfo.isMasterDevice != 0);
            switch (frequencyWorkMode) {
                case SonarLayout.FF788_WORK_MODE_SINGLE_200KHZ:
                case SonarLayout.FF788_WORK_MODE_ZOOM_200KHZ:
                    mFrequencySeekBar.setProgress(1);
                    mFrequencySeekBar.showText("200Khz");
                    break;
                case SonarLayout.FF788_WORK_MODE_SINGLE_83KHZ:
                case SonarLayout.FF788_WORK_MODE_ZOOM_83KHZ:
                    mFrequencySeekBar.setProgress(0);
                    mFrequencySeekBar.showText("83Khz");
                    break;
                default:
                    break;
            }
        } else {
            mFrequencySeekBar.setEnabled(false);
            mFrequencySeekBar.showText("125Khz");
        }
    }

    /**
     * Reads the native value each time: 0 shows the off image, and any other value shows on.
     */
    private void updateBatteryAlarm() {
        int result = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.VOLTAGE_ALARM, 0); //0:close 1:open
        if (0 == result) {
            mBatteryAlarmBtn.setImageResource(R.drawable.off);
        } else {
            mBatteryAlarmBtn.setImageResource(R.drawable.on);
        }
    }

    /**
     * Host callback set through setDataChange. It may be null, and it is used only when the
     * authorization dialog opens.
     */
    private SonarMenuDialog.IDataChange iChange;

    public void setDataChange(SonarMenuDialog.IDataChange iChange) {
        this.iChange = iChange;
    }

}
