/*
 * Presents controls for line handling, warehouse, lights and a bite alarm. Button presses become
 * NDK calls, and status notices come back as on-screen text. Clicks go straight to NDK.line,
 * NDK.warehouse or NDK.lights. Replies arrive through the UINotice callback registered at
 * construction. That callback records the current line operation and its progress, then posts a
 * message to mHandler, which updates the text views and toasts. showDialog requests the current
 * line length after showing. The cut and alarm buttons are refused according to the state and
 * length those replies leave behind.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.UINotice;

public class AutoFishingDialog extends Dialog {
    /**
     * Line operation codes, passed as the first argument of NDK.line and compared with the lv
     * value of the "auto_fishing_line_status" notice; the notice handler here acts on INIT, PUT,
     * GET and CUT.
     */
    private static final int LINE_TYPE_INIT = 0;
    private static final int LINE_TYPE_PUT = 1;
    private static final int LINE_TYPE_GET = 2;
    private static final int LINE_TYPE_CUT = 3;
    private static final int LINE_TYPE_ALARM = 4;
    private static final int LINE_TYPE_STOP = 11;
    /**
     * Progress of the current line operation, decoded from the notice's sv string: "1" becomes
     * ING, "2" becomes END, and anything else INIT.
     */
    private static final int LINE_STATUS_INIT = 0;
	private static final int LINE_STATUS_ING = 1;
	private static final int LINE_STATUS_END = 2;
	/**
	 * Values of Message.what that the notice callbacks post to mHandler.
	 */
	private static final int MSG_LINE = 1;
	private static final int MSG_LIGHTS = 2;
	private static final int MSG_WAREHOUSE = 3;
    private static final int MSG_ALARM = 4;
    private Button mPutLineBtn;
    private Button mGetLineBtn;
    private Button mCutLineBtn;
    private Button mOpenWarehouseLineBtn;
    private Button mCloseWarehouseLineBtn;
    private Button mOpenLightsLineBtn;
    private Button mCloseLightsLineBtn;
    private Button mLineStopBtn;
    private TextView mLineLenText;
    private TextView mAlarmText;
    private Button mAlarmBtn;

    private Window window;
    /**
     * Both are written only by the line notice and read by the click listener to refuse cutting or
     * starting the alarm while line is moving.
     */
    private int nLineState = LINE_STATUS_INIT;
    private int nLineType = LINE_TYPE_INIT;


    public AutoFishingDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.auto_fishing, null);
        mPutLineBtn = view.findViewById(R.id.put_line_btn);
        mGetLineBtn = view.findViewById(R.id.get_line_btn);
        mCutLineBtn = view.findViewById(R.id.cut_line_btn);
        mOpenWarehouseLineBtn = view.findViewById(R.id.open_warehouse_btn);
        mCloseWarehouseLineBtn = view.findViewById(R.id.close_warehouse_btn);
        mOpenLightsLineBtn = view.findViewById(R.id.open_lighte_btn);
        mCloseLightsLineBtn = view.findViewById(R.id.close_lighte_btn);
        mLineLenText = view.findViewById(R.id.line_len_txt);
        mLineStopBtn = view.findViewById(R.id.get_line_stop_btn);
        mAlarmText = view.findViewById(R.id.alarm_txt);
        mAlarmBtn = view.findViewById(R.id.alarm_btn);

        // All buttons share one listener, which tells them apart by comparing the clicked view
        // with each field.
        mPutLineBtn.setOnClickListener(listener);
        mGetLineBtn.setOnClickListener(listener);
        mCutLineBtn.setOnClickListener(listener);
        mOpenWarehouseLineBtn.setOnClickListener(listener);
        mCloseWarehouseLineBtn.setOnClickListener(listener);
        mOpenLightsLineBtn.setOnClickListener(listener);
        mCloseLightsLineBtn.setOnClickListener(listener);
        mLineStopBtn.setOnClickListener(listener);
        mAlarmBtn.setOnClickListener(listener);

        // One callback object serves all four keys; it handles the line key in its
        // long/double/String overload and the other three in its int overload.
        UINotice.getOb().onRegister("auto_fishing_ligths_status", notice);
        UINotice.getOb().onRegister("auto_fishing_line_status", notice);
        UINotice.getOb().onRegister("auto_fishing_warehouse_status", notice);
        UINotice.getOb().onRegister("auto_fishing_alarm", notice);

        super.setContentView(view);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mPutLineBtn)) {
                NDK.line(LINE_TYPE_PUT, 0);
            } else if (v.equals(mGetLineBtn)) {
                NDK.line(LINE_TYPE_GET, 0);
            } else if (v.equals(mCutLineBtn)) {
                // Cutting is refused only while a put or get is in progress; when the state is END
                // or INIT, or the last recorded type is CUT or INIT, the cut command is sent.
                if (nLineState == LINE_STATUS_ING) {
                    if (nLineType == LINE_TYPE_PUT) {
                        Toast.makeText(ContextUtil.getCurrentActivity(), "正在放线，不可剪线", Toast.LENGTH_SHORT).show();
                        return;

                    } else if(nLineType == LINE_TYPE_GET) {
                        Toast.makeText(ContextUtil.getCurrentActivity(), "正在收线，不可剪线", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                NDK.line(LINE_TYPE_CUT, 0);

            } else if (v.equals(mOpenWarehouseLineBtn)) {
                // The open button sends 2 and the close button sends 1; the light buttons below
                // send 1 and 0.
                NDK.warehouse(2);

            } else if (v.equals(mCloseWarehouseLineBtn)) {
                NDK.warehouse(1);

            } else if (v.equals(mOpenLightsLineBtn)) {
                NDK.lights(1);

            } else if (v.equals(mCloseLightsLineBtn)) {
                NDK.lights(0);

            } else if (v.equals(mLineStopBtn)) {
                NDK.line(LINE_TYPE_STOP, 0);

            } else if (v.equals(mAlarmBtn)) {
                // nLineLen changes only in mHandler from line replies, so until the first length
                // reply after showDialog arrives it is still 0 and the alarm is refused.
                if (nLineLen == 0) {
                    Toast.makeText(ContextUtil.getCurrentActivity(), "线长为0无法启动", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nLineState == LINE_STATUS_ING) {
                    if (nLineType == LINE_TYPE_PUT) {
                        Toast.makeText(ContextUtil.getCurrentActivity(), "放线中无法启动", Toast.LENGTH_SHORT).show();
                        return;

                    } else if(nLineType == LINE_TYPE_GET) {
                        Toast.makeText(ContextUtil.getCurrentActivity(), "收线中无法启动", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Starting the alarm is the one line command sent with 1 as its second argument.
                NDK.line(LINE_TYPE_ALARM, 1);
            }
        }
    };

    UINotice.IUINotice notice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String key, long lv, double dv, String sv) {
			//放线和收线
            Log.i("AutoFishingDialog", "sonar auto_fishing  lv="+lv + ",dv="+dv+",sv="+sv);
			// lv selects the operation, dv carries the length and sv the progress; an lv outside
			// the four handled codes changes nothing and posts no message.
			if (key.equals("auto_fishing_line_status")) {
				if (lv == LINE_TYPE_PUT) {
				    // 放线
                    nLineType = LINE_TYPE_PUT;
					if (sv.equals("1")) {
					    nLineState = LINE_STATUS_ING;
                    } else if(sv.equals("2")) {
                        nLineState = LINE_STATUS_END;
                    } else {
                        nLineState = LINE_STATUS_INIT;
                    }
					// dv is truncated to int for arg2, so a reported length of 12.7 is shown and
					// stored as 12.
					mHandler.obtainMessage(MSG_LINE, LINE_TYPE_PUT, (int)dv).sendToTarget();

				} else if (lv == LINE_TYPE_GET) {
				    // 收线
                    nLineType = LINE_TYPE_GET;
                    if (sv.equals("1")) {
                        nLineState = LINE_STATUS_ING;
                    } else if(sv.equals("2")) {
                        nLineState = LINE_STATUS_END;
                    } else {
                        nLineState = LINE_STATUS_INIT;
                    }
					mHandler.obtainMessage(MSG_LINE, LINE_TYPE_GET, (int)dv).sendToTarget();

				} else if (lv == LINE_TYPE_CUT) {
				    // 剪线
                    nLineType = LINE_TYPE_CUT;
				    // Only sv "2" counts as a successful cut and reaches the handler as arg2 1;
				    // anything else arrives as 0. A cut notice leaves nLineState as it was.
				    int d = 0;
				    if (sv.equals("2")) {
				        d = 1;
                    }
					mHandler.obtainMessage(MSG_LINE, LINE_TYPE_CUT, d).sendToTarget();

				} else if (lv == LINE_TYPE_INIT) {
				    // 初始线长
                    nLineState = LINE_STATUS_INIT;
                    nLineType = LINE_TYPE_INIT;
                    mHandler.obtainMessage(MSG_LINE, LINE_TYPE_INIT, (int)dv).sendToTarget();
                }
			}
            Log.i("AutoFishingDialog", "sonar auto_fishing  nLineState="+nLineState+ ",nLineType="+nLineType+",sv="+sv);
        }

        @Override
        public void onNotice(String key, int v) {
			//开关灯、开仓和咬钩警报
            Log.i("AutoFishingDialog", "sonar auto_fishing  v="+v );
			// The lights and warehouse notices post arg1 1 whatever v holds, so the handler shows
			// its success text for them.
			if (key.equals("auto_fishing_ligths_status")) {
                //开灯一定成功
                mHandler.obtainMessage(MSG_LIGHTS, 1, 0).sendToTarget();

			} else if (key.equals("auto_fishing_warehouse_status")) {
				//开仓一定成功
                mHandler.obtainMessage(MSG_WAREHOUSE, 1, 0).sendToTarget();

			} else if (key.equals("auto_fishing_alarm")) {
                //咬钩警报,0未开启，1开启，2鱼上钩
				mHandler.obtainMessage(MSG_ALARM, v, 0).sendToTarget();

            }
        }

        @Override
        public void onNotice(String key, Object obj) {

        }
    };

    /**
     * Last length reported by a put, get or init notice; the alarm button refuses to start while
     * it is 0.
     */
    private int nLineLen = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
     * view updates posted from the notice callbacks run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LIGHTS) {
                String str = "";
                if (msg.arg1 == 0) {
                    str = "关灯失败";

                } else {
                    str = "开灯成功";
                }
                Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();

            } else if(msg.what == MSG_LINE) {
                String str = "";
                // For PUT, GET and INIT, arg2 is a length and replaces nLineLen; for CUT it is 1
                // or 0 for the result, and the stored length is kept.
                if (msg.arg1 == LINE_TYPE_PUT) {
                    str = "放线 " +"已放线长:" + msg.arg2;
                    nLineLen = msg.arg2;

                } else if(msg.arg1 == LINE_TYPE_GET) {
                    str = "收线 "+"已放线长:" + msg.arg2;
                    nLineLen = msg.arg2;

                } else if(msg.arg1 == LINE_TYPE_CUT) {
                    if (msg.arg2 == 1) {
                        str = "剪线"+"成功";

                    } else {
                        str = "剪线"+"失败";

                    }

                } else if (msg.arg1 == LINE_TYPE_INIT) {
                    str = " 已放线长:" + msg.arg2;
                    nLineLen = msg.arg2;

                }
                // Every line message overwrites the same text view, so a cut result replaces the
                // length shown before it.
                mLineLenText.setText(str);

            } else if(msg.what == MSG_WAREHOUSE) {
                String str = "";
                if (msg.arg1 == 0) {
                    str = "开仓失败";

                } else {
                    str = "开仓成功";

                }
                Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();

            } else if(msg.what == MSG_ALARM) {
                // arg1 is the alarm value passed through unchanged; a value other than 0, 1 or 2
                // leaves the text as it was.
                if (msg.arg1 == 0) {
                    mAlarmText.setText("鱼咬钩监视未启动");

                } else if(msg.arg1 == 1) {
                    mAlarmText.setText("鱼咬钩监视已启动");

                } else if (msg.arg1 == 2) {
                    mAlarmText.setText("鱼上钩");

                }
            }
        }
    };


    /**
     * Width and height go into the window attributes before show, so the dialog opens at that
     * size.
     */
    public void showDialog(int width, int height) {
        window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        this.show();

        // Sent after show so the reply, with lv 0, fills the length text and nLineLen for the cut
        // and alarm checks.
        NDK.line(LINE_TYPE_INIT, 0);
    }

}
