/*
 * Shows a confirm dialog with OK, Cancel and a close button, plus a message and a fixed title.
 * showDialog records a callback, sizes the window against the screen and shows it. One shared
 * click listener reports which button was pressed to the callback, then closes the dialog. With no
 * callback set, any button just closes it.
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
import android.widget.TextView;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class NetOpenDialog extends Dialog {
    private Window window;
    private Button mOKBtn;
    private Button mCancelBtn;
    private ImageButton mCloseBtn;
    private TextView mTitleText;
    private TextView mTextView;
    private IConfirmDialog mCall;
	
	public NetOpenDialog(Context context) {
		// The listener field below is initialized after super returns but before initView runs, so
		// the buttons never receive a null listener.
		super(context,R.style.dialog_style);
        initView();
	}
	
	private void initView(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.net_open_dialog, null);
		mOKBtn = (Button) v.findViewById(R.id.ok_btn);
		mCancelBtn = (Button) v.findViewById(R.id.cancel_btn);
        mTextView = (TextView) v.findViewById(R.id.dialog_text);
        mCloseBtn = (ImageButton) v.findViewById(R.id.close_btn);
        mTitleText = (TextView) v.findViewById(R.id.title_txt);

		//  事件监听
        mOKBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
        mCloseBtn.setOnClickListener(listener);
		super.setContentView(v);
	}
	
	/**
	 * The views are built in the constructor, so the button labels can be changed at any time
	 * after construction.
	 */
	public void setOkText(String sText){
		mOKBtn.setText(sText);
	}
	
	public void setCancelText(String sText){
		mCancelBtn.setText(sText);
	}

    /**
     * Replaces any earlier callback, so only the most recent caller gets notified.
     */
    public void showDialog(String sText,IConfirmDialog call){
        mCall = call;
        mTextView.setText(sText);
        window=getWindow();
        WindowManager.LayoutParams mParam = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Example on a 1080x1920 screen: width (int)950.4=950, height (int)691.2=691, and
        // y=(int)55.28=55. This moves the centered window 55 px from its centered position.
        int nWidth = (int) (ContextUtil.getWidth() * 0.88);
        int nHeight = (int) (ContextUtil.getHeight() * 0.36);
        mParam.width = nWidth;
        mParam.height = nHeight;
        mParam.y = (int) (nHeight * 0.08);
        window.setAttributes(mParam);

        // The title is always the settings string, whatever the message is.
        mTitleText.setText(LanguageMg.getOb().getString(R.string.setting));
        this.show();
    }

    public void closeDialog(){
    	this.dismiss();
    }
    
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // With no callback, the dialog is dismissed without reporting which button was
            // pressed.
            if(mCall == null){
                dismiss();
                return;
            }
			if(v.equals(mOKBtn)){
				mCall.onConfirm();
			}else if(v.equals(mCancelBtn)){
				mCall.onCancel();
			}else if(v.equals(mCloseBtn)){
                mCall.onClose();
            }
            // Runs after the callback, so the dialog closes whether or not the callback shows
            // anything new.
            dismiss();
		}
	};
	
	public interface IConfirmDialog{
		void onConfirm();
        void onCancel();
        void onClose();
	}
}
