/*
 * Shows a two-choice share dialog for one map position, records the chosen target in
 * ConfigInfo.nWXShareType (0 or 1), and passes the position to MapManager's onWxShare. The
 * constructor inflates the layout and wires all three buttons to one shared listener. showDialog
 * stores the position, sizes the window, then shows it. The listener forwards mPLatLon as stored
 * by showDialog, so a dialog opened another way passes whatever was stored before, null at first.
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

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class WXShareDialog extends Dialog{
	private Window window;
	private PLatLon mPLatLon;
	private Button mMomentBtn;
	private Button  mFriendsBtn;
	private ImageButton mCancelImgBtn;
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The share type is written to ConfigInfo before onWxShare runs, so the share call
			// sees which target was picked.
			if (v.equals(mMomentBtn)){//朋友圈
				 ConfigInfo.nWXShareType = 0;
				 MapManager.getOb().onWxShare(mPLatLon);
				 
			}else if (v.equals(mFriendsBtn)){//朋友区
				ConfigInfo.nWXShareType = 1;
				MapManager.getOb().onWxShare(mPLatLon);
			}
			
			// Every click dismisses the dialog, including the close button, which matches neither
			// branch and so shares nothing.
			dismiss();
		}
	};
	public WXShareDialog(Context context) {
		super(context, R.style.dialog_style);
		initView();
	}

	public void initView(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.wx_share_dialog, null);
		mMomentBtn = (Button)view.findViewById(R.id.moments_btn);
		mFriendsBtn = (Button)view.findViewById(R.id.friends_btn);
		mCancelImgBtn = (ImageButton)view.findViewById(R.id.close_btn);
		
		mMomentBtn.setText(LanguageMg.getOb().getString(R.string.map_share_moments));
		mFriendsBtn.setText(LanguageMg.getOb().getString(R.string.map_share_friend));
		
		mMomentBtn.setOnClickListener(listener);
		mFriendsBtn.setOnClickListener(listener);
		mCancelImgBtn.setOnClickListener(listener);
		super.setContentView(view);
	}
	
	public void showDialog(PLatLon latLon){
		mPLatLon = latLon;
		int height = ContextUtil.getHeight();
		int width = ContextUtil.getWidth();
		// Swapping makes width the short side and height the long side, so the dialog keeps one
		// size in either orientation; e.g. 1920x1080 landscape becomes width 1080, height 1920.
		if (width > height){//宽度总是小于高度
			int tmp = height;
			height = width;
			width = tmp;
		}
		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams attributes = window.getAttributes();

		// 设置坐标号
		window.setGravity(Gravity.CENTER);
		// With width 1080 and height 1920 this gives 864 by 691 pixels, since 1920*0.36=691.2 is
		// truncated by the int cast.
		attributes.width = (int) (width * 0.8); // 宽度
		attributes.height = (int) (height * 0.36);// 高度
		
		// The sizes are applied before show() so the dialog opens at that size.
		window.setAttributes(attributes);
		show();
	}
}
