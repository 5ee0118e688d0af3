/*
 * Shows a dialog for choosing which device type demo mode imitates. Tapping one of the three
 * labels stores that type in ConfigInfo.eDemoShowType and closes the dialog. After 100 ms a
 * Handler loads demo data, marks the connection as demo and connects. showDialog sets the width
 * and position before showing the dialog.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class DevSelectDialog extends Dialog
{

    private Context mContext;
    private Window window;

    private TextView mBoat;
    private TextView mBt;
    private TextView mTPOD;
    private View mLineView;

    public DevSelectDialog(Context context )
    {
        super( context,R.style.dialog_style_bg);
        mContext = context;
        initView();
    }

    private void initView()
    {
        View view = LayoutInflater.from( getContext( ) ).inflate(R.layout.dev_select_dialog,null);
        mBoat = (TextView) view.findViewById(R.id.boat);
        mBt = (TextView) view.findViewById(R.id.bt);
        // Only the boat and bt labels get translated text, so the TPOD label keeps the text from
        // the layout.
        mTPOD = (TextView) view.findViewById(R.id.tpod);
        mBoat.setText(LanguageMg.getOb().getString(R.string.dev_boat));
        mBt.setText(LanguageMg.getOb().getString(R.string.bt));
        mBoat.setOnClickListener(listener);
        mBt.setOnClickListener(listener);
        mTPOD.setOnClickListener(listener);
        super.setContentView( view );
    }

    /**
     * Only the width is applied. With centred gravity, y = -100 lifts the dialog 100 px above
     * centre.
     */
    public void showDialog(int width, int height)
    {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = width;
        lp.y = -100;
        window.setAttributes(lp);
        show();
    }

    View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (mBoat.equals(v)) {
                ConfigInfo.eDemoShowType = EDevType.SHIP;
            } else if (mBt.equals(v)) {
                ConfigInfo.eDemoShowType = EDevType.BT;
            } else if (mTPOD.equals(v)) {
                ConfigInfo.eDemoShowType = EDevType.TPOD;
            }
            dismiss();
            // The demo connection starts after a 100 ms delay rather than inside the click.
            handler.sendEmptyMessageDelayed(1,100);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog. The demo
     * data is loaded before the connection type is set and before onConnect is called.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            // Only message 1 is ever sent, by the click listener after the dialog is dismissed.
            if (msg.what == 1) {
                FishService.getOb().setDemoData();
                ConfigInfo.eConnType = EConnType.demo;
                FishService.getOb().onConnect(EConnType.demo);
            }
        }
    };
}
