/*
 * Runs a compass calibration session with the native layer. showDialog registers for
 * "compass_calc_data" updates and calls NDK.compassCalibration(0); in state 0, incoming data only
 * displays the X, Y and Z offsets. The first button press moves to state 1, clears the offsets and
 * calls compassCalibration(1). Updates then drive the progress bar and re-enable the button once
 * the count passes its target. The second press sets state 2, calls compassCalibration(2) and
 * closes, unregistering the listener.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

public class CompassCalcDialog extends Dialog {
    private Window window;
    private View mView;
    private TextView mOffsetX;
    private TextView mOffsetY;
    private TextView mOffsetZ;
    private TextView mCalcTitle;
    private TextView mCalcHint1;
    private TextView mCalcHint2;
    private TextView mCalcHint3;
    private TextView mCalcHint4;
    private PSeekBar mSeekBar;
    private Button mCalcBtn;
    private ImageButton mCloseBtn;
    private LinearLayout mLayout;
    /**
     * Session state: 0 before starting, 1 while calibrating, 2 after confirming. While it is 1 the
     * dialog will not close through onCloseDialog.
     */
    private int nCalcStata;

    public CompassCalcDialog(Context context) {
        super(context, R.style.dialog_style);
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.compass_calc_dialog, null);
        mCalcTitle = mView.findViewById(R.id.compass_calc_title);
        mCalcHint1 = mView.findViewById(R.id.compass_calc_hint1);
        mCalcHint2 = mView.findViewById(R.id.compass_calc_hint2);
        mCalcHint3 = mView.findViewById(R.id.compass_calc_hint3);
        mCalcHint4 = mView.findViewById(R.id.compass_calc_hint4);
        mOffsetX = mView.findViewById(R.id.offset_x);
        mOffsetY = mView.findViewById(R.id.offset_y);
        mOffsetZ = mView.findViewById(R.id.offset_z);
        mCalcBtn = mView.findViewById(R.id.calc_btn);
        mCloseBtn = mView.findViewById(R.id.close_btn);

        mSeekBar = mView.findViewById(R.id.compass_calc_seekbar);
        // Progress is later set straight from value[3], so the bar fills against this fixed
        // maximum while the percentage text is computed from value[4].
        mSeekBar.setMaxValue(160);
        mSeekBar.setProgress(0);

        mCalcTitle.setText(LanguageMg.getOb().getString(R.string.ship_compass_adjust));
        mCalcHint1.setText(LanguageMg.getOb().getString(R.string.compass_calc_hint1));
        mCalcHint2.setText(LanguageMg.getOb().getString(R.string.compass_calc_hint2));
        mCalcHint3.setText(LanguageMg.getOb().getString(R.string.compass_calc_hint3));
        mCalcHint4.setText(LanguageMg.getOb().getString(R.string.compass_calc_hint4));
        mCalcBtn.setText(LanguageMg.getOb().getString(R.string.start));

        mCalcBtn.setOnClickListener(listener);
        mCloseBtn.setOnClickListener(listener);

        super.setContentView(mView);
    }

    UINotice.IUINotice iNotice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String key, Object obj) {
            // In state 0 the array must hold at least three entries; in any other state it must
            // hold at least five.
            if (nCalcStata == 0) {
                int[] value = (int[])obj;
                mOffsetX.setText(""+value[0]);
                mOffsetY.setText(""+value[1]);
                mOffsetZ.setText(""+value[2]);

            } else {
                int[] value = (int[])obj;

                // Offsets and the confirm button appear only once value[3] exceeds value[4]; for
                // example, 150 against 160 keeps the button disabled.
                if (value[3] > value[4]) {
                    mOffsetX.setText(""+value[0]);
                    mOffsetY.setText(""+value[1]);
                    mOffsetZ.setText(""+value[2]);
                    mCalcBtn.setEnabled(true);
                }
                mSeekBar.setProgress(value[3]);
                // Multiplying by 1.0 keeps the division in floating point, so 80 of 160 gives 50
                // rather than 0; a count past the target is capped at 100. With value[4] 0 and a
                // positive count, the cast yields Integer.MAX_VALUE, which the cap turns into 100.
                int t = (int)(value[3] * 1.0 / value[4] * 100);
                t = t > 100 ? 100 : t;
                mSeekBar.showText(t + "%");
            }
        }

        @Override
        public void onNotice(String key, int v) {

        }

        @Override
        public void onNotice(String key, long lv, double dv, String sv) {

        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mCalcBtn)) {
                // The button stays disabled until an update passes the target, so the confirming
                // press cannot come earlier.
                if (nCalcStata == 0) {
                    nCalcStata = 1;
                    mCalcBtn.setText(LanguageMg.getOb().getString(R.string.ok));
                    mCalcBtn.setEnabled(false);
                    mOffsetX.setText("0");
                    mOffsetY.setText("0");
                    mOffsetZ.setText("0");
                    NDK.compassCalibration(1);

                } else {
                    // The state is set to 2 before onCloseDialog so that its state-1 guard lets
                    // the dismiss through.
                    nCalcStata = 2;
                    NDK.compassCalibration(2);
                    onCloseDialog();
                }

            } else if (v.equals(mCloseBtn)) {
                onCloseDialog();
            }
        }
    };


    private void onCloseDialog() {
        // During calibration both the close button and the confirm path are ignored here.
        if (nCalcStata == 1) {
            return;
        }
        UINotice.getOb().unRegister("compass_calc_data");
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Back or an outside touch closes without onCloseDialog.
        UINotice.getOb().unRegister("compass_calc_data");
    }


    public void showDialog() {
        // Registered on every show and unregistered when the dialog closes. Calling show twice
        // without closing re-registers the same key.
        UINotice.getOb().onRegister("compass_calc_data", iNotice);

        window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Integer arithmetic: for a width of 1920 this gives 1920 * 11 / 15 = 1408.
        layoutParams.width = ContextUtil.getWidth() * 11 / 15;
        layoutParams.height = (int)(ContextUtil.getHeight() * 0.85);
        window.setAttributes(layoutParams);
        this.show();

        // The state and button are reset on each show, so a dialog reopened after a finished
        // session starts again at state 0.
        nCalcStata = 0;
        mCalcBtn.setText(LanguageMg.getOb().getString(R.string.start));
        mCalcBtn.setEnabled(true);
        NDK.compassCalibration(0);
    }
}
