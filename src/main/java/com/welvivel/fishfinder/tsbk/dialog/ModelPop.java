/*
 * Shows a popup with three mode buttons (sonar, map, video) and highlights the one for the current
 * view type. showPopWindow stores the caller's click listener, then builds a fresh layout and
 * PopupWindow each time it is called. The listener must be stored first, because the buttons take
 * it only while the popup is being built. isShow and dismiss act on whichever PopupWindow was
 * built most recently.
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

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EViewType;

public class ModelPop {
	/**
	 * Replaced on every showPopWindow call. It stays null until the first call, which is why
	 * isShow and dismiss check it.
	 */
	private PopupWindow mPopupWindow;
	private Context mContext;
	private LayoutInflater inflater;
	private View view;
	
	private ImageButton mSonarBtn;
	private ImageButton mMapBtn;
	private ImageButton mVideoBtn;
	/**
	 * Set by showPopWindow before initPopWindow runs, so the buttons receive the current listener
	 * rather than a stale or null one.
	 */
	private View.OnClickListener mListener;
	
	/**
	 * Popup width in pixels, capped at 700. showPopWindow uses it to pick its horizontal offset.
	 */
	private int nWidth;
	
	public ModelPop(Context context){
		mContext = context;
	}
	
	private void initPopWindow(int nHeight){
		inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.pop_model, null);
		mSonarBtn = (ImageButton)view.findViewById(R.id.sonar_model);
		// Each of the three buttons shares the same listener, so these tag strings are what set
		// them apart.
		mSonarBtn.setTag("sonar_model");
		mMapBtn = (ImageButton)view.findViewById(R.id.map_model);
		mMapBtn.setTag("map_model");
		mVideoBtn = (ImageButton)view.findViewById(R.id.video_model);
		mVideoBtn.setTag("video_model");
		
		mSonarBtn.setOnClickListener(mListener);
		mMapBtn.setOnClickListener(mListener);
		mVideoBtn.setOnClickListener(mListener);
		
		// The buttons are assigned just above, so this call is safe here. Calling updateView
		// before the first showPopWindow would hit null buttons.
		updateView(ConfigInfo.mBigView);
		
		// Example: a 900 px background gives 900, which is capped to 700 below.
		nWidth = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seek_left_bg).getWidth();
		if(nWidth > 700){
			nWidth = 700;
		}
		mPopupWindow = new PopupWindow(view, nWidth, nHeight);
	}
	
	/**
	 * Sets all three icons to gray, then switches only the one matching type to blue. Any other
	 * value, including null, leaves all three gray.
	 */
	public void updateView(EViewType type){
		mSonarBtn.setImageResource(R.drawable.s_sonar_gray);
		mMapBtn.setImageResource(R.drawable.s_map_gray);
		mVideoBtn.setImageResource(R.drawable.s_video_gray);
		if(type == EViewType.sonar){
			mSonarBtn.setImageResource(R.drawable.s_sonar_blue);
		}else if(type == EViewType.map){
			mMapBtn.setImageResource(R.drawable.s_map_blue);
		}else if(type == EViewType.video){
			mVideoBtn.setImageResource(R.drawable.s_video_blue);
		}
	}
	
	public void showPopWindow(View v,int x, int y,int nViewWidth,int nHeight,View.OnClickListener listener){
		Log.i("POP", "x="+x+",y="+y);
		try{
			mListener = listener;
			initPopWindow(nHeight);
			mPopupWindow.update();
			// Widths under 700 shift the popup right by 8 px, and exactly 700 shifts it by 14.
			// Example: x=100, nViewWidth=60 at width 700 gives 100+30+14=144.
			if(nWidth<700){
				mPopupWindow.showAtLocation(v, Gravity.LEFT |Gravity.TOP, x+nViewWidth/2+8, y);
			}else{
				mPopupWindow.showAtLocation(v, Gravity.LEFT |Gravity.TOP, x+nViewWidth/2+14, y);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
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
	}
}
