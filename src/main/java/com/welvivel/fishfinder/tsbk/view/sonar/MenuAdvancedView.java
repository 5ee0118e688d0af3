/*
 * Builds the "advanced" page of the sonar menu: it inflates a layout into the host's container,
 * reads the current chart colour mode, noise rejection, bottom lock, surface clutter and language
 * from NDK.menuOption, and shows each as a highlighted choice or an on/off icon. Clicks go through
 * one shared listener, which writes the new value back through NDK.menuOption and repaints the
 * affected group. All update methods draw text from the shared field re, so loadView (which calls
 * loadData) must run before any click. The optional IDataChange callback tells the host when the
 * language changes, or asks it to close when a password or restore dialog opens.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.MasterSettingDialog;
import com.welvivel.fishfinder.tsbk.dialog.SonarMenuDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

import java.util.ArrayList;

//高级
public class MenuAdvancedView extends IMenuView{

    private TextView mWhiteView,mBlueView,mBlueBView,mGrayView,mFilterOffView,mFilterLowView,mFilterMiddleView,mFilterHighView;
    private TextView mSurfaceOffView,mSurfaceLowView,mSurfaceMiddleView,mSurfaceHighView;
    private View sView;
    private ImageButton mBottomLockBtn,mLanPreBtn,mLanNextBtn;
    private TextView mBottomLockHint, mLanHint,mLanView,mUpdatePwd,mRestoreDefaultBtn;
    private TextView mSonarHint,mFilterHint,mSurfaceHint,mFilterAlarmHint,mSurfaceAlarmHint;
    private Resources re;
    private MasterSettingDialog mSettingDialog;
    private ConfirmDialog mRestoreDialog;
    private SonarMenuDialog.IDataChange iChange;
    /**
     * Mirrors the native LANGUAGE option and indexes mLanLists; it is read back in loadData and
     * changed only through updateLan.
     */
    private int nLanIndex = 0;
    private ScrollView mScrollView;
    @Override
    public void loadView(Context context, ScrollView scrollView, LinearLayout linearLayout, int rootWidth, int rootHeight) {
        sView = LayoutInflater.from(context).inflate(R.layout.sonar_menu_advanced,null);
        // Clears whatever page the shared container held before, so only this page's layout sits
        // in it.
        linearLayout.removeAllViews();
        // A spec of 0 for both axes is MeasureSpec.UNSPECIFIED, so the measured height is the
        // layout's natural height, which then sets the added child's height.
        sView.measure(0,0);
        int height = sView.getMeasuredHeight();
        // Extra space is added below the content, 100 pixels in portrait and 50 in landscape; the
        // width comes from rootWidth.
        if(ContextUtil.getWidth() < ContextUtil.getHeight()){
            linearLayout.addView(sView,rootWidth,height+100);
        }else{
            linearLayout.addView(sView,rootWidth,height+50);
        }

        mScrollView = scrollView;
        //底部船只锁定
        mBottomLockBtn = sView.findViewById(R.id.bottom_lock_btn);
        mBottomLockHint = sView.findViewById(R.id.bottom_lock_hint);
        //语言
        mLanView = sView.findViewById(R.id.lan_txt);
        mLanHint = sView.findViewById(R.id.lan_hint);
        mLanPreBtn = sView.findViewById(R.id.lan_pre_btn);
        mLanNextBtn = sView.findViewById(R.id.lan_next_btn);
        //修改密码
        mUpdatePwd = sView.findViewById(R.id.update_pwd_txt);
        mRestoreDefaultBtn = sView.findViewById(R.id.restore_defalut);

        mFilterAlarmHint = sView.findViewById(R.id.filter_alarm_hint);
        mSurfaceAlarmHint = sView.findViewById(R.id.surface_alarm_hint);

        mBottomLockBtn.setOnClickListener(listener);
        mLanPreBtn.setOnClickListener(listener);
        mLanNextBtn.setOnClickListener(listener);
        mRestoreDefaultBtn.setOnClickListener(listener);
        //声纳显示模式
        mSonarHint = sView.findViewById(R.id.sonar_model_hint);
        mWhiteView = sView.findViewById(R.id.white_txt);
        mBlueView = sView.findViewById(R.id.blue_txt);
        mBlueBView = sView.findViewById(R.id.blue_b_txt);
        mGrayView = sView.findViewById(R.id.gray_txt);

        mWhiteView.setOnClickListener(listener);
        mBlueView.setOnClickListener(listener);
        mBlueBView.setOnClickListener(listener);
        mGrayView.setOnClickListener(listener);

        //噪音过滤
        mFilterHint = sView.findViewById(R.id.filter_hint);
        mSurfaceHint = sView.findViewById(R.id.surface_hint);

        mFilterOffView = sView.findViewById(R.id.filter_off_txt);
        mFilterLowView = sView.findViewById(R.id.filter_low_txt);
        mFilterMiddleView = sView.findViewById(R.id.filter_middle_txt);
        mFilterHighView = sView.findViewById(R.id.filter_high_txt);

        mFilterOffView.setOnClickListener(listener);
        mFilterLowView.setOnClickListener(listener);
        mFilterMiddleView.setOnClickListener(listener);
        mFilterHighView.setOnClickListener(listener);

        //表面清晰度
        mSurfaceOffView = sView.findViewById(R.id.surface_off_txt);
        mSurfaceLowView = sView.findViewById(R.id.surface_low_txt);
        mSurfaceMiddleView = sView.findViewById(R.id.surface_middle_txt);
        mSurfaceHighView = sView.findViewById(R.id.surface_high_txt);

        mSurfaceOffView.setOnClickListener(listener);
        mSurfaceLowView.setOnClickListener(listener);
        mSurfaceMiddleView.setOnClickListener(listener);
        mSurfaceHighView.setOnClickListener(listener);

        mUpdatePwd.setOnClickListener(listener);

        // Must come after every findViewById above, because the update methods write to these
        // views without null checks.
        loadData();
    }

    /**
     * The callback may stay null; each use below checks for null first.
     */
    public void setDataChange(SonarMenuDialog.IDataChange iDataChange){
        iChange = iDataChange;
    }

    /**
     * Reloads every label and highlight from the native option store in the current language, so a
     * language switch can refresh the page by calling it again.
     */
    private void loadData(){

        // Has to be assigned first: each update method and getLanguageOptions read strings through
        // re.
        re = LanguageMg.getOb().getResources();

        updateBgModel(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption,SONAR_MENU.SONAR_CHART_MODE,0));

        updateFilter(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption,SONAR_MENU.NOISE_REJECTION,0));

        updateBottomLock(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption,SONAR_MENU.BOTTOM_LOCK,0));

        updateSurface(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption,SONAR_MENU.SURFACE_CLUTTER,0));

        mLanHint.setText(re.getString(R.string.switcher_language));
        nLanIndex = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption,SONAR_MENU.LANGUAGE,0);
        getLanguageOptions();
        // A stored index past the end of the list leaves the label as it was instead of throwing.
        if(nLanIndex < mLanLists.size()){
            mLanView.setText(mLanLists.get(nLanIndex));
        }

        mUpdatePwd.setText(re.getString(R.string.update_pwd));
        mRestoreDefaultBtn.setText(re.getString(R.string.switch_recover));

        mFilterAlarmHint.setText(re.getString(R.string.switch_alarm_hint));
        mSurfaceAlarmHint.setText(re.getString(R.string.switch_alarm_hint));
    }

    /**
     * Asks for confirmation and, on confirm, resets native settings, sets language index 1 (the
     * second list entry), resets a stored preference to 0 and posts "exit_app".
     */
    private void showRestoreDialog(){
        // A second tap while the dialog is still open does nothing.
        if(mRestoreDialog != null){
            if(mRestoreDialog.isShowing())
                return;
        }
        int width = 0,height = 0;
        width = ContextUtil.getWidth();
        height = ContextUtil.getHeight();
        // Portrait gets a wide, short dialog and landscape a narrow, tall one; for example, a
        // 1080x1920 screen gives 864x480, and 1920x1080 gives 480x864.
        if(width < height){
            width = (int)(width * 0.8);
            height = height/4;
        }else{
            width = width/4;
            height = (int)(height * 0.8);
        }
        String strMsg = LanguageMg.getOb().getResources().getString(R.string.switch_recover);
        mRestoreDialog = new ConfirmDialog(ContextUtil.getCurrentActivity());
        mRestoreDialog.showDialog(strMsg, new ConfirmDialog.IConfirmDialog() {
            @Override
            public void onConfirm() {
                NDK.restoreDefault();
                // The language is set on the native side and in LanguageMg to the same index,
                // which keeps nLanIndex-style lookups consistent after the restart that "exit_app"
                // triggers.
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.LANGUAGE,1);
                LanguageMg.getOb().updateResources(1);
                //恢复默认
                SharePreference.getOb().setIntConfig("sonar_uint_mc",0);
                UINotice.getOb().sendNotice("exit_app",0);
            }

            @Override
            public void onCancel() {

            }
        },width,height);
        // Runs as soon as the dialog is shown, not on confirm or cancel, so the host menu closes
        // behind the dialog either way.
        if(iChange != null){
            iChange.onClose();
        }
    }

    /**
     * Opens the password dialog only if one is not already showing; the click handler lets only a
     * master, non-demo connection reach this method.
     */
    private void showPwdDialog(){

        if(mSettingDialog != null){
            if(mSettingDialog.isShowing())
                return;
        }

        mSettingDialog = new MasterSettingDialog(ContextUtil.getCurrentActivity(),2);
        mSettingDialog.showDialog();
        if(iChange != null){
            iChange.onClose();
        }
    }

    /**
     * No wrap-around: from index 0 the previous button asks for -1, and from the last index, 22 of
     * 23 entries, the next button asks for 23; both return with nothing changed.
     */
    private void updateLan(int index){
        if(index < 0 || index >= mLanLists.size())
            return;

        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.LANGUAGE,index);
        // Resources must be switched before loadData so that every label, including the language
        // names, is fetched in the new language.
        LanguageMg.getOb().updateResources(index);
        nLanIndex = index;
        loadData();
        if(iChange != null){
            // Lets the host dialog refresh its own text after the language change.
            iChange.onChange();
        }
        Log.i("sonar","updateLan nLanIndex = "+nLanIndex);
    }

    /**
     * Every option is reset to gray and relabelled, then only the one for nValue turns blue; a
     * value outside 0 to 3 leaves all four gray.
     */
    private void updateBgModel(int nValue){

        mWhiteView.setBackgroundResource(R.drawable.fish_switch_gray);
        mBlueView.setBackgroundResource(R.drawable.fish_switch_gray);
        mBlueBView.setBackgroundResource(R.drawable.fish_switch_gray);
        mGrayView.setBackgroundResource(R.drawable.fish_switch_gray);

        mWhiteView.setText(re.getString(R.string.snmnu_white));
        mBlueView.setText(re.getString(R.string.snmnu_blue_bkg));
        mBlueBView.setText(re.getString(R.string.snmnu_blue_bkg_b));
        mGrayView.setText(re.getString(R.string.snmnu_grayscale));
        mSonarHint.setText(re.getString(R.string.switcher_display_color_options));

        // The value order is not the layout order: 2 selects grayscale and 3 selects the second
        // blue background, matching the values the click handler writes.
        switch (nValue){
            case 0:
                mWhiteView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 1:
                mBlueView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 2:
                mGrayView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 3:
                mBlueBView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;

        }
    }

    /**
     * Values 0 to 3 map to off, low, medium and high; any other value leaves all four gray.
     */
    private void updateFilter(int nValue){

        mFilterOffView.setBackgroundResource(R.drawable.fish_switch_gray);
        mFilterLowView.setBackgroundResource(R.drawable.fish_switch_gray);
        mFilterMiddleView.setBackgroundResource(R.drawable.fish_switch_gray);
        mFilterHighView.setBackgroundResource(R.drawable.fish_switch_gray);

        mFilterHint.setText(re.getString(R.string.switcher_noise_filter));
        mFilterOffView.setText(re.getString(R.string.snmnu_off39));
        mFilterLowView.setText(re.getString(R.string.snmnu_low));
        mFilterMiddleView.setText(re.getString(R.string.snmnu_medium41));
        mFilterHighView.setText(re.getString(R.string.snmnu_high));

        switch (nValue){
            case 0:
                mFilterOffView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 1:
                mFilterLowView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 2:
                mFilterMiddleView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 3:
                mFilterHighView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;

        }
    }

    /**
     * The four choices are disabled for a demo connection or a non-master device, but the stored
     * value is still highlighted so the user sees the current setting.
     */
    private void updateSurface(int nValue){

        boolean bFlag = true;
        if(ConfigInfo.eConnType == EConnType.demo || ConfigInfo.isMasterDevice == 0){
            bFlag = false;
        }
        mSurfaceOffView.setEnabled(bFlag);
        mSurfaceLowView.setEnabled(bFlag);
        mSurfaceMiddleView.setEnabled(bFlag);
        mSurfaceHighView.setEnabled(bFlag);

        mSurfaceOffView.setBackgroundResource(R.drawable.fish_switch_gray);
        mSurfaceLowView.setBackgroundResource(R.drawable.fish_switch_gray);
        mSurfaceMiddleView.setBackgroundResource(R.drawable.fish_switch_gray);
        mSurfaceHighView.setBackgroundResource(R.drawable.fish_switch_gray);


        mSurfaceHint.setText(re.getString(R.string.switcher_surface_clarity));
        mSurfaceOffView.setText(re.getString(R.string.snmnu_off39));
        mSurfaceLowView.setText(re.getString(R.string.snmnu_low));
        mSurfaceMiddleView.setText(re.getString(R.string.snmnu_medium41));
        mSurfaceHighView.setText(re.getString(R.string.snmnu_high));

        // Same 0 to 3 mapping as the noise filter: off, low, medium, high.
        switch (nValue){
            case 0:
                mSurfaceOffView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 1:
                mSurfaceLowView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 2:
                mSurfaceMiddleView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
            case 3:
                mSurfaceHighView.setBackgroundResource(R.drawable.fish_switch_blue);
                break;
        }
    }

    /**
     * Only 0 shows the off icon; any nonzero value shows on.
     */
    private void updateBottomLock(int nType){
        mBottomLockHint.setText(re.getString(R.string.switcher_bottom_lock));
        if(nType == 0){
            mBottomLockBtn.setImageResource(R.drawable.off);
        }else {
            mBottomLockBtn.setImageResource(R.drawable.on);
        }

    }


    /**
     * One listener serves every control on the page. View does not override equals, so each branch
     * below matches the clicked view by identity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mWhiteView)){
                // For the colour and noise choices, the value is written to the native side first
                // and then the group is repainted with the same value.
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SONAR_CHART_MODE,0);
                updateBgModel(0);
            }else if(v.equals(mBlueView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SONAR_CHART_MODE,1);
                updateBgModel(1);
            }else if(v.equals(mBlueBView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SONAR_CHART_MODE,3);
                updateBgModel(3);
            }else if(v.equals(mGrayView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SONAR_CHART_MODE,2);
                updateBgModel(2);
            }else if(v.equals(mFilterOffView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.NOISE_REJECTION,0);
                updateFilter(0);
            }else if(v.equals(mFilterLowView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.NOISE_REJECTION,1);
                updateFilter(1);
            }else if(v.equals(mFilterMiddleView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.NOISE_REJECTION,2);
                updateFilter(2);
            }else if(v.equals(mFilterHighView)){
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.NOISE_REJECTION,3);
                updateFilter(3);
            }else if(v.equals(mSurfaceOffView)){
                // Here the repaint comes before the native write; the surface choices are only
                // clickable when updateSurface has enabled them.
                updateSurface(0);
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SURFACE_CLUTTER,0);
            }else if(v.equals(mSurfaceLowView)){
                updateSurface(1);
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SURFACE_CLUTTER,1);
            }else if(v.equals(mSurfaceMiddleView)){
                updateSurface(2);
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SURFACE_CLUTTER,2);
            }else if(v.equals(mSurfaceHighView)){
                updateSurface(3);
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.SURFACE_CLUTTER,3);
            }else if(v.equals(mBottomLockBtn)){
                // The current state is read back from the native side rather than from the icon,
                // then inverted: 0 becomes 1, and any nonzero value becomes 0.
                int nTag = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption,SONAR_MENU.BOTTOM_LOCK,0);
                int nFlag = (nTag == 0) ? 1:0;
                NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption,SONAR_MENU.BOTTOM_LOCK,nFlag);
                updateBottomLock(nFlag);
            }else if(v.equals(mLanPreBtn)){
                // The bounds checks live in updateLan, so these two branches just step the index
                // by one.
                updateLan(nLanIndex-1);
            }else if(v.equals(mLanNextBtn)){
                updateLan(nLanIndex+1);
            } else if(v.equals(mUpdatePwd)){

                // Same master/demo test as updateSurface; when it fails, a short toast is shown
                // and the dialog is not opened.
                if(ConfigInfo.isMasterDevice == 0 || ConfigInfo.eConnType == EConnType.demo){
                    String str = LanguageMg.getOb().getResources().getString(R.string.not_the_master);
                    Toast.makeText(ContextUtil.getContext(),str,Toast.LENGTH_SHORT).show();
                }else {
                    showPwdDialog();
                }

            } else if(v.equals(mRestoreDefaultBtn)){
                showRestoreDialog();
            }
        }
    };

    /**
     * Stays null until loadData first calls getLanguageOptions; updateLan reads its size, so it
     * relies on loadView having run.
     */
    private ArrayList<String> mLanLists = null;

    /**
     * Rebuilds the list on each call so the names come from the current re; the 23 entries are in
     * native LANGUAGE index order, since nLanIndex picks the label by position.
     */
    private void getLanguageOptions(){
        if(mLanLists == null){
            mLanLists = new ArrayList<>();
        }
        mLanLists.clear();
        mLanLists.add(re.getString(R.string.language_en));
        mLanLists.add(re.getString(R.string.language_zh));
        mLanLists.add(re.getString(R.string.language_ru));
        mLanLists.add(re.getString(R.string.language_fr));
        mLanLists.add(re.getString(R.string.language_de));
        mLanLists.add(re.getString(R.string.language_ja));
        mLanLists.add(re.getString(R.string.language_ko));
        mLanLists.add(re.getString(R.string.language_nl));
        mLanLists.add(re.getString(R.string.language_sv));
        mLanLists.add(re.getString(R.string.language_pl));
        mLanLists.add(re.getString(R.string.language_fi));
        mLanLists.add(re.getString(R.string.language_el));
        mLanLists.add(re.getString(R.string.language_es));
        mLanLists.add(re.getString(R.string.language_it));
        mLanLists.add(re.getString(R.string.language_da));
        mLanLists.add(re.getString(R.string.language_cs));
        mLanLists.add(re.getString(R.string.language_pt));
        mLanLists.add(re.getString(R.string.language_tr));
        mLanLists.add(re.getString(R.string.language_sk));
        mLanLists.add(re.getString(R.string.language_uk));
        mLanLists.add(re.getString(R.string.language_id));
        mLanLists.add(re.getString(R.string.language_ro));
        mLanLists.add(re.getString(R.string.language_hu));
    }

    /**
     * Every callback here has an empty body, so progress events passed to this listener change
     * nothing.
     */
    PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(PSeekBar seekBar, int progress) {

        }

        @Override
        public void onStartTrackingTouch(PSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(PSeekBar seekBar, int progress) {
        }
    };

    /**
     * The body is empty: unloading leaves the views, dialogs and callback in place.
     */
    @Override
    public void unLoad() {

    }


}
