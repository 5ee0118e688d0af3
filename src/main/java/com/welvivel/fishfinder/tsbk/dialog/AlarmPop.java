/*
 * Shows a popup row of four buttons that choose the sonar fish-alarm setting. showPopWindow builds
 * a new popup each time, places it next to the given position, reads the current setting from
 * native code and highlights it. A button press writes the new setting through NDK.menuOption,
 * moves the highlight and notifies the listener passed to showPopWindow.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.view.sonar.SonarLayout;

public class AlarmPop {

	private Context mContext; 
	private View view;
	private PopupWindow mPopupWindow; 
	private int nWidth;
	private LayoutInflater inflater;
	
	private ImageButton mAlarmOffBtns;
	private ImageButton mAlarmSBtns;
	private ImageButton mAlarmMBtns;
	private ImageButton mAlarmBBtns;
	
	/**
	 * Set on each show; onClick calls it without a null check, so callers must pass a listener.
	 */
	private SonarLayout.ISettingListener iSettingListener;
	

	public AlarmPop (Context context) {
		this.mContext = context; 
	} 
	
	

	/**
	 * nHeightRate is used directly as the popup height in pixels.
	 */
	private void initPopWindow (int nHeightRate) {
		
		inflater = LayoutInflater.from(mContext);

		view = inflater.inflate(R.layout.pop_alarm, null);

		mAlarmOffBtns = (ImageButton)view.findViewById(R.id.alarm_off);
		mAlarmSBtns = (ImageButton)view.findViewById(R.id.alarm_s);
		mAlarmMBtns = (ImageButton)view.findViewById(R.id.alarm_m);
		mAlarmBBtns = (ImageButton)view.findViewById(R.id.alarm_b);
		mAlarmOffBtns.setOnClickListener(listener);
		mAlarmSBtns.setOnClickListener(listener);
		mAlarmMBtns.setOnClickListener(listener);
		mAlarmBBtns.setOnClickListener(listener);
		

		
		// The bitmap is decoded only to read its width, and the result is capped at 700;
		// showPopWindow uses that cap to choose the horizontal offset.
		nWidth = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg).getWidth();
		if(nWidth>700){
			nWidth = 700;
		}
		mPopupWindow = new PopupWindow(view, nWidth, nHeightRate); 
	} 

	/**
	 * Button codes are off 0, S 3, M 2 and B 1, the same codes updateView matches.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if(arg0.equals(mAlarmOffBtns)) {
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 0);
				updateView(0);
			}else if(arg0.equals(mAlarmSBtns)) {
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);
				updateView(3);
			}else if(arg0.equals(mAlarmMBtns)){
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 2);
				updateView(2);
			}else if(arg0.equals(mAlarmBBtns)){
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 1);
				updateView(1);
			}
			iSettingListener.onChange("alarm");
		}
	}; 
										
	
	/**
	 * Example: x = 100 and nWidthRate = 60 place the popup at 100 + 30 + 8 = 138 when the width is
	 * under 700, or at 144 when it was capped.
	 */
	public void showPopWindow (View parent, int x ,int y,int nWidthRate,int nHeightRate,SonarLayout.ISettingListener iListen) { 
		Log.i("POP", "x="+x+",y="+y);
		iSettingListener = iListen;
		initPopWindow(nHeightRate);		
		mPopupWindow.update();	
		
		if(nWidth<700){
			mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x+nWidthRate/2+8, y);
		}else{
			mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x+nWidthRate/2+14, y);
		}	
		
	
		// Reading the stored setting after showing makes the highlight match native state, not
		// whatever was chosen last in the popup.
		int ret = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_ALARM, 0);
		updateView(ret);
		
	}

	/**
	 * Turns all four buttons gray and then highlights one; an unknown code leaves all of them
	 * gray. It needs initPopWindow to have run first.
	 */
	public void updateView(int nCode){
		
		mAlarmOffBtns.setImageResource(R.drawable.s_alarm_off_gray);
		mAlarmSBtns.setImageResource(R.drawable.s_alarm_s_gray);
		mAlarmMBtns.setImageResource(R.drawable.s_alarm_m_gray);
		mAlarmBBtns.setImageResource(R.drawable.s_alarm_b_gray);
		
		switch (nCode) {
		case 0:
			mAlarmOffBtns.setImageResource(R.drawable.s_alarm_off_blue);
			break;
		case 3:
			mAlarmSBtns.setImageResource(R.drawable.s_alarm_s_blue);
			break;
		case 2:
			mAlarmMBtns.setImageResource(R.drawable.s_alarm_m_blue);
			break;
		case 1:
			mAlarmBBtns.setImageResource(R.drawable.s_alarm_b_blue);
			break;
		}
		
	
	}

	public boolean isShow(){
		if(mPopupWindow != null){
			return mPopupWindow.isShowing();	
		}

		return false;
	}
	

	public void dismiss(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
		
		// This is set even when no popup was ever shown.
		SonarLayout.nClickCount = 10;
	}
}
