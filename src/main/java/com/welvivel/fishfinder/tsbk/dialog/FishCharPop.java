/*
 * Shows a popup with two buttons that turn fish symbols on or off by writing the FISH_SYMBOLS
 * option (2 for on, 0 for off), highlighting the active button in blue. showPopWindow stores the
 * setting listener, rebuilds the popup, places it measured from the screen's right edge, and then
 * matches the button images to the stored value. Every tap on either button also tells the
 * listener that the "fishchar" setting changed.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.view.sonar.SonarLayout;

public class FishCharPop {
	private Context mContext;

	private LayoutInflater inflater;

	private PopupWindow mPopupWindow;

	private View mView;
	
	private ImageButton mFishOff;
	private ImageButton mFishOn;

	/**
	 * This is assigned in showPopWindow before the buttons exist, so clicks always see the
	 * listener passed by the latest call.
	 */
	private SonarLayout.ISettingListener mSettingListener;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.equals(mFishOn)) {
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);
				mFishOn.setImageResource(R.drawable.s_fish_char_on_blue);
				mFishOff.setImageResource(R.drawable.s_fish_char_off_gray);
			} else if (view.equals(mFishOff)) {
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 0);
				mFishOn.setImageResource(R.drawable.s_fish_char_on_gray);
				mFishOff.setImageResource(R.drawable.s_fish_char_off_blue);
			}
			// The listener is notified after either button is tapped, even when the value is
			// unchanged.
			mSettingListener.onChange("fishchar");
		}
	};

	public FishCharPop(Context context) {
		mContext = context;
	}

	private void initPopWindow(int popHeight) {
		inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.pop_fish_char, null);
		
		mFishOn = (ImageButton) mView.findViewById(R.id.fish_char_on);
		mFishOff = (ImageButton) mView.findViewById(R.id.fish_char_off);
		
		mFishOff.setOnClickListener(listener);
		mFishOn.setOnClickListener(listener);

		// Fixed at 700 px wide. The popHeight comes from the caller's height.
		mPopupWindow = new PopupWindow(mView,  700, popHeight);

	}
	
	/**
	 * For example, with a 1080 px screen, x 500 and width 200, nPos is 1080 - 500 - 100 + 16 = 496
	 * px from the right edge.
	 */
	public void showPopWindow(View parent, int x, int y, int width, int height,SonarLayout.ISettingListener listener) {
		this.mSettingListener = listener;
		initPopWindow(height);
		mPopupWindow.update();
		mPopupWindow.setOutsideTouchable(true);
		// The popup is anchored from the right edge, so x is converted to a distance from the
		// screen's right side. This puts the popup near the centre of the anchor, width pixels wide,
		// shifted 16 px.
		int nPos = ContextUtil.getWidth()-x-width/2+16;
		mPopupWindow.showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, nPos, y);

		// The stored value is read after the popup is showing; any value other than 0 or 2 leaves
		// the images from the layout.
		int nFish = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.FISH_SYMBOLS, 0);
		if (nFish==2) {
			mFishOn.setImageResource(R.drawable.s_fish_char_on_blue);
			mFishOff.setImageResource(R.drawable.s_fish_char_off_gray);
		} else if (nFish==0) {
			mFishOn.setImageResource(R.drawable.s_fish_char_on_gray);
			mFishOff.setImageResource(R.drawable.s_fish_char_off_blue);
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
