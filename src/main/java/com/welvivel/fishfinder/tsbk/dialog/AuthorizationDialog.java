/*
 * Shows an agree/disagree dialog. Agree stores the app's version code under "auth_user" and calls
 * onAuth(1), disagree stores -1, and the close button stores nothing; all three dismiss the
 * dialog. showDialog sizes the window to a share of the screen before showing it.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

public class AuthorizationDialog extends Dialog {

	private Window window;
	private Button mOK;
	private Button mCancel;
	private ImageButton mCancelImgBtn;
	private AuthPerCall mAuthPerCall;
	
	/**
	 * The content is built here, so showDialog only has to size and show the window.
	 */
	public AuthorizationDialog(Context context) {
		super(context, R.style.dialog_style);
		
		initView();
		
	}
	
	
	public void initView(){
		LayoutInflater factory = LayoutInflater.from(getContext());
		View menu = factory.inflate(R.layout.authorization_view, null);
		
		mOK = (Button)menu.findViewById(R.id.ok_btn);
		mCancel = (Button)menu.findViewById(R.id.cancel_btn);
		mCancelImgBtn = (ImageButton)menu.findViewById(R.id.close_btn);
		
		mOK.setText(LanguageMg.getOb().getString(R.string.agree));
		mCancel.setText(LanguageMg.getOb().getString(R.string.dis_agree));
		
		mOK.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mCancelImgBtn.setOnClickListener(listener);
		
		super.setContentView(menu);
		
	}

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if(view.equals(mOK)){
				PackageManager pkg = ContextUtil.getCurrentActivity().getPackageManager();
				// If the package lookup fails, 1 is stored as the version code.
				int versionCode=1;
				try {
					versionCode = pkg.getPackageInfo(ContextUtil.getCurrentActivity().getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				SharePreference.getOb().setIntConfig("auth_user", versionCode);
				if(mAuthPerCall != null){
					mAuthPerCall.onAuth(1);
				}
			}else if(view.equals(mCancel)){
				// Disagreeing does not call the callback.
				SharePreference.getOb().setIntConfig("auth_user", -1);
			}
			// Each of the three buttons ends here, so the dialog always closes after one press.
			dismiss();
		}
	};
	
	/**
	 * The callback may be null. Landscape screens get 60% of the width and portrait 80%, with 80%
	 * of the height in both; for example, 1920x1080 gives a 1152x864 window.
	 */
	public void showDialog(AuthPerCall authPerCall){

		this.mAuthPerCall = authPerCall;
		
		int nHeight = ContextUtil.getHeight();
		int nWidth = ContextUtil.getWidth();
		
		window = getWindow();
		WindowManager.LayoutParams wl=window.getAttributes();
		window.setGravity(Gravity.CENTER);
		if(nWidth>nHeight){
			wl.width = (int) (nWidth*0.6);
			wl.height = (int) (nHeight*0.8); 
		}else{
			wl.width = (int) (nWidth*0.8);
			wl.height = (int) (nHeight*0.8); 
		}

		
		window.setAttributes(wl);

		show();

	}
	
	
	
	/**
	 * The dialog only ever passes 1, after the user agrees.
	 */
	public interface AuthPerCall{
		void onAuth(int nReturn);
	}

}
