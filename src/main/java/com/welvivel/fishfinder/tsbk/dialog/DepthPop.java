/*
 * Shows a popup where the user sets the sonar's upper and lower depth limits and switches between
 * automatic and manual depth, reading and writing each value through native menu options. Each
 * call to showPopWindow rebuilds the whole popup through initPopWindow, which reads the unit,
 * device type, stored limits and auto flag, clamps the limits and sets their ceilings. Tapping the
 * upper or lower button reloads the stored limits and points one shared slider at that limit, with
 * nShow recording which limit is selected. Releasing the slider calls updateDepth, which forces
 * manual mode, keeps upper below lower and writes the value back. isShow and dismiss do nothing
 * harmful before the first show.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

public class DepthPop {
    private Context mContext;

    private LayoutInflater inflater;

    private PopupWindow mPopupWindow;
    private View view;

    private int nWidth;
    /**
     * -1 locks every button (demo connection or not the master device), 1 means auto and 0 means
     * manual; it is set once per show and later only compared with -1.
     */
    private int nAuto;

    private LinearLayout mUpperBtn;
    private LinearLayout mLowerBtn;
    private LinearLayout mSeekBarLayout;
    private LinearLayout mDepthAutoBtn;

    private TextView mUpperText;
    private TextView mLowerText;
    private TextView mDepthAutoText;

    private int nShow = 0; // 0 nothing  1 upper  2 lower

    /**
     * The maxima are fixed per show from unit and device type; the current values are re-read from
     * native storage on each button tap.
     */
    private int nUpperCurrent,nLowerCurrent,nUpperMax,nLowerMax;

    private PSeekBar mSeekBar;

    public DepthPop(Context context) {
        mContext = context;
    }

    /**
     * Runs on every show, so views, listeners and the PopupWindow are new each time; popHeight is
     * the caller's anchor height.
     */
    private void initPopWindow(int popHeight) {
        inflater = LayoutInflater.from(mContext);

        view = inflater.inflate(R.layout.pop_depth, null);

        mUpperBtn = (LinearLayout) view.findViewById(R.id.upper_layout);
        mLowerBtn = (LinearLayout) view.findViewById(R.id.lower_layout);
        mSeekBar = (PSeekBar) view.findViewById(R.id.depth_seekbar);
        mSeekBarLayout = (LinearLayout) view.findViewById(R.id.depth_layout);

        mLowerText = (TextView) view.findViewById(R.id.lower_value);
        mUpperText = (TextView) view.findViewById(R.id.upper_value);
        mDepthAutoBtn = (LinearLayout) view.findViewById(R.id.depth_auto_layout);
        mDepthAutoText = (TextView) view.findViewById(R.id.depth_auto_text);

        // Starting at 0 means the first tap on either limit button opens the slider rather than
        // hiding it.
        nShow = 0;
        mSeekBar.setOnSeekBarChangeListener(seekbar);
        
        mUpperBtn.setOnClickListener(listener);
        mLowerBtn.setOnClickListener(listener);
        mDepthAutoBtn.setOnClickListener(listener);

        int unit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0);

        // The lower limit ceiling depends on the unit option (below 2 is metric) and the device
        // type. TBOX and SHIP get twice the ceiling: 80 or 240 against 40 or 120.
        if (unit < 2){
            if (ConfigInfo.nDeviceType == EDevType.TBOX || ConfigInfo.nDeviceType == EDevType.SHIP) {
                nLowerMax = 80;
            } else {
                nLowerMax = 40;
            }
        } else {
            if (ConfigInfo.nDeviceType == EDevType.TBOX || ConfigInfo.nDeviceType == EDevType.SHIP) {
                nLowerMax = 240;
            } else {
                nLowerMax = 120;
            }
        }
        // The upper ceiling sits one below the lower ceiling so some lower value can always exceed
        // it, e.g. lower 40 gives upper 39.
        nUpperMax = nLowerMax - 1;
        nUpperCurrent = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
        // The upper value is clamped into 0..nUpperMax, while the lower value below is clamped
        // only against its ceiling.
        if( nUpperCurrent < 0 )
        {
            nUpperCurrent = 0;
        }
        else if( nUpperCurrent > nUpperMax )
        {
            nUpperCurrent = nUpperMax;
        }
        nLowerCurrent  = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
        if( nLowerCurrent > nLowerMax )
        {
            nLowerCurrent = nLowerMax;
        }
        mUpperText.setText(nUpperCurrent+"");
        mLowerText.setText(nLowerCurrent+"");

        // 深度自动/手动
        int depthAuto = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0);

        // In locked mode the auto label is shown, but nAuto = -1 makes every click return at once.
        if (FishService.getOb().getConnType() == EConnType.demo || ConfigInfo.isMasterDevice == 0) {
            nAuto = -1;
            mDepthAutoText.setText(LanguageMg.getOb().getString(R.string.switcher_auto_depth));
        } else {
            if (depthAuto == 1) {
                nAuto = 1;
                mDepthAutoText.setText(LanguageMg.getOb().getString(R.string.switcher_auto_depth));
            } else {
                nAuto = 0;
                mDepthAutoText.setText(LanguageMg.getOb().getString(R.string.switcher_manual_depth));
            }
        }

        // The popup width is the slider background image's natural width capped at 700, and
        // showPopWindow checks the cap to pick its offset; the height is twice the anchor height.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg);
        nWidth = bmp.getWidth();
        if (nWidth>700) {
            nWidth = 700;
        }
        mPopupWindow = new PopupWindow(view,  nWidth, popHeight*2);
    }

    /**
     * Only the release callback acts, so native settings are written once per drag, with nShow
     * telling updateDepth which limit was moved.
     */
    PSeekBar.OnSeekBarChangeListener seekbar = new PSeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(PSeekBar Seekbar, int progress) {
            updateDepth(nShow,progress);
        }

        public void onStartTrackingTouch(PSeekBar seekBar) {

        }

        public void onProgressChanged(PSeekBar seekBar, int progress) {
            // nothing
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nAuto == -1) {
                return;
            }
            // updateDepth never updates nUpperCurrent or nLowerCurrent, so these are refreshed
            // here to keep its cross-limit check based on the stored values.
            nUpperCurrent = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
            if( nUpperCurrent < 0 )
            {
                nUpperCurrent = 0;
            }
            else if( nUpperCurrent > nUpperMax )
            {
                nUpperCurrent = nUpperMax;
            }
            nLowerCurrent  = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
            if( nLowerCurrent > nLowerMax )
            {
                nLowerCurrent = nLowerMax;
            }
            // Both limit buttons share one slider, which gets that limit's maximum and progress.
            // Tapping the selected button again hides the slider (1 becomes 0), and tapping the
            // other one switches it (2 becomes 1) without hiding.
            if (v.equals(mUpperBtn)) {
                mSeekBarLayout.setBackgroundResource(R.drawable.depth_seekbar_l_bg);
                mSeekBar.setMaxValue(nUpperMax);
                mSeekBar.setProgress(nUpperCurrent);
                mUpperText.setText(""+nUpperCurrent);
                if (nShow == 0) {
                    nShow = 1;
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                } else if (nShow==2) {
                    nShow = 1;
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    nShow = 0;
                    mSeekBarLayout.setVisibility(View.INVISIBLE);
                }
            } else if (v.equals(mLowerBtn)) {
                mSeekBarLayout.setBackgroundResource(R.drawable.depth_seekbar_m_bg);
                mSeekBar.setMaxValue(nLowerMax);
                mSeekBar.setProgress(nLowerCurrent);
                mLowerText.setText(""+nLowerCurrent);
                if (nShow == 0) {
                    nShow = 2;
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                } else if (nShow==1) {
                    nShow = 2;
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    nShow = 0;
                    mSeekBarLayout.setVisibility(View.INVISIBLE);
                }
            } else if (v.equals(mDepthAutoBtn)) {
                // The toggle flips the stored native flag rather than nAuto, and the label shows
                // the mode just set.
                int depthAuto = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0);
                if (depthAuto == 1) {
                    mDepthAutoText.setText(LanguageMg.getOb().getString(R.string.switcher_manual_depth));
                    NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0); // 手动
                } else {
                    mDepthAutoText.setText(LanguageMg.getOb().getString(R.string.switcher_auto_depth));
                    NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 1); // 自动
                }
            }

        }
    };

    /**
     * Any slider release first switches depth to manual. The nShow parameter shadows the field and
     * holds the selection passed by the listener.
     */
    private void updateDepth(int nShow,int nProgress) {
        NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0); // 手动
        if (nShow == 1) {
            // The upper limit must stay strictly below the current lower one: with lower 20,
            // dragging upper to 25 snaps it to 19 and moves the slider back.
            if (nProgress >= nLowerCurrent) {
                nProgress = nLowerCurrent-1;
                mSeekBar.setProgress(nProgress);
            }
            mUpperText.setText(""+nProgress);
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, nProgress);
        }
        else if (nShow == 2) {
            // The mirror rule applies to the lower limit: with upper 10, dragging lower to 8 makes
            // it 11.
            if (nProgress <= nUpperCurrent) {
                nProgress = nUpperCurrent+1;
                mSeekBar.setProgress(nProgress);
            }
            mLowerText.setText(""+nProgress);
            int lower = nProgress;
            int nUnit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0);

            // In metric units the slider value is tripled before banding. For example,
            // 12 becomes 36, which falls in band 3.
            if (nUnit < 2) {
                lower = nProgress*3;
            }

            // The depth is mapped to a range index from 0 to 10, and anything above 240 falls back
            // to 0 like the shallowest band. In feet, for example, 100 is above 90 and at most
            // 105, so it gives 7.
            if (lower <= 9){
                lower = 0;
            } else if(lower <= 15){
                lower = 1;
            } else if(lower <= 30){
                lower = 2;
            } else if(lower <= 45){
                lower = 3;
            } else if(lower <= 60){
                lower = 4;
            } else if(lower <= 75){
                lower = 5;
            } else if(lower <= 90){
                lower = 6;
            } else if(lower <= 105){
                lower = 7;
            } else if(lower <= 120){
                lower = 8;
            } else if(lower <= 180){
                lower = 9;
            } else if(lower <= 240){
                lower = 10;
            } else {
                lower = 0;
            }

            // The range index is written before the lower limit itself.
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_RANGE, lower);
            NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, nProgress);
        }
        // The label always reads manual here, matching the mode forced at the start of this
        // method.
        mDepthAutoText.setText(LanguageMg.getOb().getString(R.string.switcher_manual_depth));
    }
    /**
     * Any exception while building or showing is printed and swallowed, so the popup may simply
     * not appear. Its left edge goes at the anchor's centre plus 8 px, or plus 14 px when the
     * width hit the 700 cap, and its top goes one anchor height above y.
     */
    public void showPopWindow(View parent,int x, int y, int width, int height) {
        try {
            initPopWindow(height);
            mPopupWindow.update();
            if (nWidth<700) {
                mPopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.TOP, x+width/2+8, y-height);
            } else {
                mPopupWindow.showAtLocation(parent, Gravity.LEFT|Gravity.TOP, x+width/2+14, y-height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false until showPopWindow has created a popup.
     */
    public boolean isShow() {
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
