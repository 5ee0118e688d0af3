/*
 * Shows a popup for setting sonar gain from 0 to 99, displayed as 1% to 100%. The minus and plus
 * buttons apply a one-step change at once. Dragging the seek bar only updates the label until
 * release, and the value is then applied through a 50 ms delayed message. Both paths write the
 * gain through NDK and notify the ISettingListener passed to showPopWindow. showPopWindow rebuilds
 * the popup and loads the current gain into the bar.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;
import com.welvivel.fishfinder.tsbk.view.sonar.SonarLayout;

public class SensitivityPop {
    private static final int MSG_UPDATE_PROGRESS = 1;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private LayoutInflater inflater;
    private View view;

    private TextView mMinusBtn;
    private PSeekBar mBar;
    private TextView mAddBtn;
    /**
     * Holds the value from the last drag release and is read by mHandler. The button handlers use
     * local variables with the same name and do not change it.
     */
    private int nProgress; 
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mMinusBtn)){
                int nProgress = mBar.getProgress()-1;
                // At gain 0 the computed value is -1, so the tap is ignored. At 99 the plus button
                // computes 100 and is ignored the same way.
                if(nProgress<0){
                    return;
                }
                NDK.setSonarGain(nProgress);
                mBar.setProgress(nProgress);
                // The label is offset by one. Example: gain 49 shows "50%".
                mBar.showText(""+(nProgress+1)+"%");
                if(mListener!=null){
                    mListener.onChange("sensitivity");
                }

            }else if(v.equals(mAddBtn)){
                int nProgress = mBar.getProgress()+1;
                if(nProgress>99){
                    return;
                }
                NDK.setSonarGain(nProgress);
                mBar.setProgress(nProgress);
                mBar.showText(""+(nProgress+1)+"%");
                if(mListener!=null){
                    mListener.onChange("sensitivity");
                }
            }
        }
    };

    private SonarLayout.ISettingListener mListener;
    PSeekBar.OnSeekBarChangeListener changeListener = new PSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(PSeekBar seekBar, int nProgress) {
            SensitivityPop.this.nProgress = nProgress;
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            // Removing the pending message first means only the latest release within 50 ms is
            // applied.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,50);
        }

        @Override
        public void onStartTrackingTouch(PSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(PSeekBar seekBar, int i) {
            mBar.showText(""+(i+1)+"%");
        }
    };

    /**
     * Created with no looper argument, so it handles messages on the thread that constructed this
     * object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_UPDATE_PROGRESS){
                NDK.setSonarGain(nProgress);
                int nValue = nProgress+1;
                mBar.showText(""+nValue+"%");
                if(mListener!=null){
                    mListener.onChange("sensitivity");
                }
            }
        }
    };
    private int nWidth;

    public SensitivityPop(Context context){
        mContext = context;
    }

    private void initPopWindow(int nHeight){
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.pop_sensitivity, null);
        mBar = (PSeekBar)view.findViewById(R.id.seek_bar);
        mBar.setOnSeekBarChangeListener(changeListener);
        // Limits the bar to 0 to 99, the same range the buttons enforce.
        mBar.setMaxValue(99);
        mBar.setTextColor(0xffffffff);
        mMinusBtn = (TextView)view.findViewById(R.id.sensitivity_minus);
        mAddBtn = (TextView)view.findViewById(R.id.sensitivity_add);

        mMinusBtn.setOnClickListener(listener);
        mAddBtn.setOnClickListener(listener);

        nWidth = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg).getWidth();
        // The width is capped at 780 px. Both placement branches in showPopWindow use the same +8
        // px offset.
        if(nWidth > 780){
            nWidth = 780;
        }
        mPopupWindow = new PopupWindow(view, nWidth, nHeight);
    }

    

    public void showPopWindow(View v,int x, int y,int nViewWidth,int nHeight,SonarLayout.ISettingListener listener){
        mListener = listener;
        // The listener is stored before the popup is built, so the first change event already
        // reaches the caller.
        initPopWindow(nHeight);
        mPopupWindow.update();
        if(nWidth<700){
            mPopupWindow.showAtLocation(v, Gravity.LEFT |Gravity.TOP, x+nViewWidth/2+8, y);
        }else{
            mPopupWindow.showAtLocation(v, Gravity.LEFT |Gravity.TOP, x+nViewWidth/2+8, y);
        }

        // The bar is set from the current native gain after the popup is shown, so it reflects
        // changes made elsewhere.
        int nGain = NDK.getSonarGain();
        mBar.setProgress(nGain);
        mBar.showText(""+(nGain+1)+"%");
    }

    public boolean isShow(){
        if(mPopupWindow!=null){
            return mPopupWindow.isShowing();
        }
        return false;
    }

    public void dismiss(){
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
        // Sets the shared static counter in SonarLayout to 10 on every call, even if no popup was
        // ever built.
        SonarLayout.nClickCount = 10;
    }
}
