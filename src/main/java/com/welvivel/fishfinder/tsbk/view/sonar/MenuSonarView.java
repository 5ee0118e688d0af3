/*
 * Builds the sonar settings panel and keeps its toggles and seek bars in step with the native
 * sonar options. loadView inflates the layout into the given container, caches the widgets,
 * attaches two shared listeners and then calls loadData. loadData reads native state (gain, auto
 * depth, unit, range index and limits) into fields and onto the widgets. The listeners write user
 * changes back through NDK, ConfigInfo and shared preferences, and they notify the
 * ISettingListener when the UI model changes. The depth range seek bar maps its 0..100 progress
 * onto an index into mRangeList, which getDepthRangeOptions rebuilds from the unit and device
 * type.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

import java.util.ArrayList;

public class MenuSonarView extends IMenuView
{
	private Resources resources;
	private ImageButton mDemoBtns;
	private ImageButton mAutoDepthBtns;
	private ImageButton mDepthCursorBtns;
	private TextView mSonarUIModel;
	private TextView mSceneUIModel;
	private PSeekBar mDepthRangeSeekBar;
	private PSeekBar mDepthUpperSeekBar;
	private PSeekBar mDepthLowerSeekBar;
	private PSeekBar mGainSeekBar;
	private TextView mDemoHint;
	private TextView mAutoDepthHint;
	private TextView mDepthHint;
	private TextView mDepthLowerHint;
	private TextView mDepthUpperHint;
	private TextView mDepthCursorHint;
	private TextView mGainHint;
	private TextView mUIModelHint;
	
	/**
	 * Index into mRangeList, not a depth; stored natively in this same form under DEPTH_RANGE.
	 */
	private int mSonarDepthRange;
	private int mSonarDepthUpperLimit;
	private int mSonarDepthLowerLimit;
	/**
	 * Filled only by getDepthRangeOptions, with 9 or 11 entries; the range seek bar indexes it on
	 * release, so it must be built before that bar is used.
	 */
	private ArrayList<Integer> mRangeList=new ArrayList<>();
	
	/**
	 * True when the native UNIT option is 2 or more; it selects the tripled depth steps.
	 */
	private boolean mSonarUnitEnglish;
	
	/**
	 * Base depth steps; getDepthRangeOptions uses them as is or multiplied by three.
	 */
	public static final int DEPTH_RANG_CN_3 = 3;
	public static final int DEPTH_RANG_CN_5 = 5;
	public static final int DEPTH_RANG_CN_10 = 10;
	public static final int DEPTH_RANG_CN_15 = 15;
	public static final int DEPTH_RANG_CN_20 = 20;
	public static final int DEPTH_RANG_CN_25 = 25;
	public static final int DEPTH_RANG_CN_30 = 30;
	public static final int DEPTH_RANG_CN_35 = 35;
	public static final int DEPTH_RANG_CN_40 = 40;
	public static final int DEPTH_RANG_CN_60 = 60;
	public static final int DEPTH_RANG_CN_80 = 80;
	
	/**
	 * Mirrors the native AUTO_DEPTH_RANGE option, but updateDepth forces it true in demo or on a
	 * non-master device.
	 */
	private boolean isAuto;
	private ScrollView mScrollView;
	private View sView;
	private SonarLayout.ISettingListener mListener;

	@Override
	public void loadView(Context context, ScrollView scrollView,
			final LinearLayout layout, int rootWidth, int rootHeight)
	{
		// Inflated with no parent, so measure(0, 0) uses unspecified specs and yields the layout's
		// natural height.
		sView=LayoutInflater.from(context).inflate(R.layout.sonar_menu_sonar, null);
		layout.removeAllViews();
		sView.measure(0, 0);
		int viewHeight=sView.getMeasuredHeight();
		// Portrait gets 100 px of extra height below the content and landscape gets 50.
		if(ContextUtil.getWidth() < ContextUtil.getHeight())
			layout.addView(sView, rootWidth,viewHeight+100);
		else
			layout.addView(sView, rootWidth, viewHeight+50);
		mScrollView=scrollView;
		
		mDemoBtns=sView.findViewById(R.id.demo_btn);
		mAutoDepthBtns=sView.findViewById(R.id.auto_depth_btn);
		mDepthCursorBtns=sView.findViewById(R.id.depth_cursor_btn);
		mGainSeekBar=sView.findViewById(R.id.gain_seekbak);
		mDepthRangeSeekBar=sView.findViewById(R.id.depth_range_seekbar);
		mDepthUpperSeekBar=sView.findViewById(R.id.depth_upper_seekbar);
		mDepthLowerSeekBar=sView.findViewById(R.id.depth_lower_seekbar);
		
		// All bars start at 100; the upper and lower bars are given real maxima later in
		// getDepthRangeOptions or when the range changes.
		mDepthRangeSeekBar.setMaxValue(100);
		mGainSeekBar.setMaxValue(100);
		mDepthUpperSeekBar.setMaxValue(100);
		mDepthLowerSeekBar.setMaxValue(100);
		
		mSonarUIModel=sView.findViewById(R.id.ui_model_soanr_txt);
		mSceneUIModel=sView.findViewById(R.id.ui_model_scene_txt);
		
		mSonarUIModel.setOnClickListener(listener);
		mSceneUIModel.setOnClickListener(listener);
		
		mDemoBtns.setOnClickListener(listener);
		mAutoDepthBtns.setOnClickListener(listener);
		mDepthCursorBtns.setOnClickListener(listener);
		mGainSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mDepthRangeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mDepthUpperSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mDepthLowerSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		
		mDemoHint=sView.findViewById(R.id.demo_hint);
		mGainHint=sView.findViewById(R.id.gain_hint);
		mAutoDepthHint=sView.findViewById(R.id.auto_depth_hint);
		mDepthHint=sView.findViewById(R.id.depth_range_hint);
		mDepthLowerHint=sView.findViewById(R.id.depth_lower_hint);
		mDepthUpperHint=sView.findViewById(R.id.depth_upper_hint);
		mDepthCursorHint=sView.findViewById(R.id.depth_cursor_hint);
		mUIModelHint=sView.findViewById(R.id.ui_model_hint);
		
		// Must run last because loadData writes to the widgets looked up above.
		loadData();
	}

	View.OnClickListener listener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(v.equals(mDemoBtns))
			{
				// Leaving demo restores the connection type reported by FishService; either way
				// the service is reset with the new type.
				if(ConfigInfo.eConnType==EConnType.demo)
				{
					mDemoBtns.setImageResource(R.drawable.off);
					ConfigInfo.eConnType=FishService.getOb().getConnType();
				}
				else
				{
					mDemoBtns.setImageResource(R.drawable.on);
					ConfigInfo.eConnType=EConnType.demo;
				}
				FishService.getOb().reset(ConfigInfo.eConnType);
			}
			else if(v.equals(mAutoDepthBtns))
			{
				// Flips the native option, then updateDepth re-reads it, which also refreshes bar
				// enable states and range positions.
				if(isAuto)
				{
					isAuto=false;
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0);
				}
				else
				{
					isAuto=true;
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.AUTO_DEPTH_RANGE,1);
				}
				updateDepth();
			}
			else if(v.equals(mDepthCursorBtns))
			{
				// The cursor state is read from native each click rather than cached, so the
				// toggle cannot drift from the device.
				if(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_CURSOR, 0) == 0)
				{
					mDepthCursorBtns.setImageResource(R.drawable.on);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_CURSOR, 1);
				}
				else
				{
					mDepthCursorBtns.setImageResource(R.drawable.off);
					NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_CURSOR, 0);
				}
			}
			else if(v.equals(mSonarUIModel))
			{
				// Returning early avoids re-saving the preference and re-notifying the listener
				// when this model is already active.
				if(ConfigInfo.eSonarUIModel==ESonarUIModel.common)
					return;
				ConfigInfo.eSonarUIModel=ESonarUIModel.common;
				SharePreference.getOb().setIntConfig("sonar_ui_model", ESonarUIModel.common.getValue());
				updateUIModel();
				if(mListener!=null)
					mListener.onChange("uimodel");
			}
			else if(v.equals(mSceneUIModel))
			{
				if(ConfigInfo.eSonarUIModel==ESonarUIModel.scene)
					return;
				ConfigInfo.eSonarUIModel=ESonarUIModel.scene;
				SharePreference.getOb().setIntConfig("sonar_ui_model", ESonarUIModel.scene.getValue());
				updateUIModel();
				// Entering scene mode also sets FISH_ALARM to 3 and FISH_SYMBOLS to 2; switching
				// back to common does not touch them.
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_ALARM, 3);
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.FISH_SYMBOLS, 2);
				if(mListener!=null)
					mListener.onChange("uimodel");
			}
		}
	};
	
	PSeekBar.OnSeekBarChangeListener seekBarChangeListener=new PSeekBar.OnSeekBarChangeListener()
	{
		
		@Override
		public void onStopTrackingTouch(PSeekBar seekBar,int progress)
		{
			int value=0,range=0,gain=0,upper=0,lower=0;
			if(seekBar.equals(mGainSeekBar))
			{
				// Inverse of updateGain's +1 shift: native gain 49 shows as progress 50, and
				// releasing at 50 sends 49; progress 0 also sends 0.
				gain=progress>0?progress-1:progress;
				NDK.setSonarGain(gain);
			}
			else if(seekBar.equals(mDepthRangeSeekBar))
			{
				// Percent to index, truncated: with 11 entries progress 57 gives 5.7, so index 5
				// and depth 25 in the non-English list; progress 100 gives the last index.
				int position=(int)(progress/100.00*(mRangeList.size()-1));
				value=mRangeList.get(position);
				range=position;
				// Choosing a range resets the window to the full span: upper 0, lower the range's
				// depth.
				upper=0;
				lower=value;
				
				mSonarDepthRange=range;
				mSonarDepthUpperLimit=upper;
				mSonarDepthLowerLimit=lower;
				
				// The upper bar stops one below the lower limit, so depth 10 gives an upper max of
				// 9; the negative check falls back to the full depth.
				upper=lower-1;
				if(upper<0)
				{
					upper=value;
				}
				mDepthUpperSeekBar.setMaxValue(upper);
				// Always zero, matching the reset upper limit and the "0" label.
				mDepthUpperSeekBar.setProgress(upper-upper);
				mDepthUpperSeekBar.showText("0");
				
				mDepthLowerSeekBar.setMaxValue(lower);
				mDepthLowerSeekBar.setProgress(lower);
				mDepthLowerSeekBar.showText(lower+"");
				
				mDepthRangeSeekBar.showText(0+"-"+lower);
				
				// Sends the range as an index into mRangeList, not as a depth. getDepthUnit reads
				// it back the same way through menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_RANGE, 0).
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_RANGE, range);
			}
			else if(seekBar.equals(mDepthUpperSeekBar))
			{
				// Clamped below the native lower limit: with lower 10, releasing at 12 snaps the
				// bar back to 9 before it is sent.
				upper=progress;
				int max = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
				if(upper>=max)
				{
					upper=max-1;
					mDepthUpperSeekBar.setProgress(upper);
				}
				mDepthUpperSeekBar.showText(upper+"");
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, upper);
			}
			else if(seekBar.equals(mDepthLowerSeekBar))
			{
				// Clamped above the native upper limit: with upper 5, releasing at 3 moves the bar
				// to 6 before it is sent.
				lower=progress;
				int min = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
				
				if(lower<=min)
				{
					lower=min+1;
					mDepthLowerSeekBar.setProgress(lower);
				}
				
				mDepthLowerSeekBar.showText(lower+"");
				NDK.menuOption(SONAR_MENU.CMD_MenuOptionSetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, lower);
			}
			// Re-enables scroll view interception that onProgressChanged disabled during the drag.
			mScrollView.requestDisallowInterceptTouchEvent(false);
		}
		
		@Override
		public void onStartTrackingTouch(PSeekBar seekBar)
		{
			
		}
		
		@Override
		public void onProgressChanged(PSeekBar seekBar,int progress)
		{
			// Stops the enclosing scroll view from taking over the drag gesture while the bar is
			// moving.
			mScrollView.requestDisallowInterceptTouchEvent(true);
		}
	};

	@Override
	public void unLoad()
	{
	}
	
	private void loadData()
	{
		// Must be set before updateUIModel and the hint texts below, which read strings from it.
		resources=LanguageMg.getOb().getResources();
		updateGain();
		updateDepth();
		updateUIModel();
		// If the service itself runs in demo, the demo toggle is shown off and disabled, and auto
		// depth is disabled too; otherwise auto depth is enabled only on a master device.
		if(FishService.getOb().getConnType()==EConnType.demo)
		{
			mDemoBtns.setImageResource(R.drawable.off);
			mDemoBtns.setEnabled(false);
			mAutoDepthBtns.setEnabled(false);
		}
		else
		{
			if(ConfigInfo.eConnType==EConnType.demo)
				mDemoBtns.setImageResource(R.drawable.on);
			else
				mDemoBtns.setImageResource(R.drawable.off);
			mAutoDepthBtns.setEnabled(ConfigInfo.isMasterDevice!=0);
		}
		if(NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_CURSOR, 0)==0)
		{
			mDepthCursorBtns.setImageResource(R.drawable.off);
		}
		else
		{
			mDepthCursorBtns.setImageResource(R.drawable.on);
		}
		mDemoHint.setText(resources.getString(R.string.switcher_demo_mode));
		mGainHint.setText(resources.getString(R.string.switcher_gain_control));
		mAutoDepthHint.setText(resources.getString(R.string.switcher_auto_depth_range));
		mDepthHint.setText(resources.getString(R.string.switcher_depth_range));
		mDepthLowerHint.setText(resources.getString(R.string.switcher_lower_limit));
		mDepthUpperHint.setText(resources.getString(R.string.switcher_upper_limit));
		mDepthCursorHint.setText(resources.getString(R.string.switcher_depth_cursor));
		mUIModelHint.setText(resources.getString(R.string.ui_model));
	}

	
	private void updateUIModel()
	{
		// Re-assigns the model from its own value; a value matching neither enum leaves both
		// backgrounds unchanged.
		int value=ConfigInfo.eSonarUIModel.getValue();
		mSonarUIModel.setText(resources.getString(R.string.ui_model_sonar));
		mSceneUIModel.setText(resources.getString(R.string.ui_model_scene));
		if(value==ESonarUIModel.common.getValue())
		{
			ConfigInfo.eSonarUIModel=ESonarUIModel.common;
			mSonarUIModel.setBackgroundResource(R.drawable.fish_switch_blue);
			mSceneUIModel.setBackgroundResource(R.drawable.fish_switch_gray);
		}
		else if(value==ESonarUIModel.scene.getValue())
		{
			ConfigInfo.eSonarUIModel=ESonarUIModel.scene;
			mSonarUIModel.setBackgroundResource(R.drawable.fish_switch_gray);
			mSceneUIModel.setBackgroundResource(R.drawable.fish_switch_blue);
		}
	}
	
	/**
	 * In auto mode the three depth bars are disabled, so manual range edits cannot be made.
	 */
	private void updateUI()
	{
		if(isAuto)
		{
			mDepthRangeSeekBar.setEnabled(false);
			mDepthLowerSeekBar.setEnabled(false);
			mDepthUpperSeekBar.setEnabled(false);
			mAutoDepthBtns.setImageResource(R.drawable.on);
		}
		else
		{
			mDepthRangeSeekBar.setEnabled(true);
			mDepthLowerSeekBar.setEnabled(true);
			mDepthUpperSeekBar.setEnabled(true);
			mAutoDepthBtns.setImageResource(R.drawable.off);
		}
	}
	
	private void updateGain()
	{
		int value=NDK.getSonarGain();
		// Shifted by one; onStopTrackingTouch subtracts it back before sending.
		mGainSeekBar.setProgress(value+1);
		mGainSeekBar.showUnit("%");
	}
	
	private void updateDepth()
	{
		int value=NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.AUTO_DEPTH_RANGE, 0);
		// Demo or non-master overrides the native value: auto is forced on and the toggle
		// disabled.
		if(FishService.getOb().getConnType()==EConnType.demo||ConfigInfo.isMasterDevice==0)
		{
			isAuto=true;
			mAutoDepthBtns.setEnabled(false);
		}
		else
		{
			if (value == 1) 
		    	isAuto=true;
			else 
		    	isAuto=false;
		}
		
		// Order matters: getDepthUnit loads the unit and the range index that getDepthRangeOptions
		// needs to build and position the bars.
		updateUI();
		getDepthUnit();
		getDepthRangeOptions();
	}
	
	public void setISettingListener(SonarLayout.ISettingListener listener)
	{
		mListener=listener;
	}

	private void getDepthUnit()
	{
		// Values below 2 select the base depth steps; 2 and above select the tripled ones.
		if (NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.UNIT, 0) < 2) 
			mSonarUnitEnglish = false;
		else 
			mSonarUnitEnglish = true;
		
		// Negative replies are clamped to 0, so the range falls back to the first list entry.
		mSonarDepthRange = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_RANGE, 0);
		if (mSonarDepthRange < 0) 
			mSonarDepthRange = 0;
		
		mSonarDepthUpperLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
		if (mSonarDepthUpperLimit < 0) 
			mSonarDepthUpperLimit = 0;
		
		mSonarDepthLowerLimit = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
		if (mSonarDepthLowerLimit < 0)
			mSonarDepthLowerLimit = 0;
	}

	/**
	 * Rebuilds mRangeList for the current unit and device type, then places the three bars from
	 * the native range index and limits.
	 */
	protected void getDepthRangeOptions()
	{
		mRangeList.clear();
		if (mSonarUnitEnglish)
		{
			// English units: each metric range step times three
			mRangeList.add(DEPTH_RANG_CN_3 * 3);
			mRangeList.add(DEPTH_RANG_CN_5 * 3);
			mRangeList.add(DEPTH_RANG_CN_10 * 3);
			mRangeList.add(DEPTH_RANG_CN_15 * 3);
			mRangeList.add(DEPTH_RANG_CN_20 * 3);
			mRangeList.add(DEPTH_RANG_CN_25 * 3);
			mRangeList.add(DEPTH_RANG_CN_30 * 3);
			mRangeList.add(DEPTH_RANG_CN_35 * 3);
			mRangeList.add(DEPTH_RANG_CN_40 * 3);
			// Only these device types get the 60 and 80 steps, giving 11 entries instead of 9.
			if((ConfigInfo.nDeviceType == EDevType.TBOX)||(ConfigInfo.nDeviceType == EDevType.SHIP))
			{
				mRangeList.add(DEPTH_RANG_CN_60 * 3);
				mRangeList.add(DEPTH_RANG_CN_80 * 3);
			}
		}
		else
		{
			mRangeList.add(DEPTH_RANG_CN_3);
			mRangeList.add(DEPTH_RANG_CN_5);
			mRangeList.add(DEPTH_RANG_CN_10);
			mRangeList.add(DEPTH_RANG_CN_15);
			mRangeList.add(DEPTH_RANG_CN_20);
			mRangeList.add(DEPTH_RANG_CN_25);
			mRangeList.add(DEPTH_RANG_CN_30);
			mRangeList.add(DEPTH_RANG_CN_35);
			mRangeList.add(DEPTH_RANG_CN_40);
			if((ConfigInfo.nDeviceType == EDevType.TBOX)||(ConfigInfo.nDeviceType == EDevType.SHIP))
			{
				mRangeList.add(DEPTH_RANG_CN_60);
				mRangeList.add(DEPTH_RANG_CN_80);
			}	
		}
		
		
		// Index to percent, the inverse of onStopTrackingTouch: index 5 of 11 gives 5/10*100 = 50,
		// and 50 maps back to index 5.
		float maxCount=mRangeList.size()-1;
		int count=(int)(mSonarDepthRange/ maxCount*100);
		int value=mSonarDepthRange;
		
		// An index past the end of the list leaves all three bars as they were.
		if(value<=maxCount)
		{
			mDepthRangeSeekBar.setProgress(count);
			mDepthRangeSeekBar.showText(0+"-"+String.valueOf(mRangeList.get(mSonarDepthRange)));
			
			int max =mRangeList.get(mSonarDepthRange);
			int min=NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_UPPER_LIMIT, 0);
			// The upper bar's maximum sits one below the range depth, matching the rule applied
			// when the range changes.
			max = max - 1;
			if (max < 0) max = mRangeList.get(mSonarDepthRange);
			
			mDepthUpperSeekBar.setMaxValue(max);
			mDepthUpperSeekBar.setProgress(min);
			mDepthUpperSeekBar.showText(min+"");
			
			min=NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.DEPTH_LOWER_LIMIT, 0);
			max=mRangeList.get(mSonarDepthRange);
			
			// Widens the lower bar's maximum to the stored lower limit when that exceeds the range
			// depth, e.g. range depth 10 and lower 12 gives max 12, so the progress still fits.
			if(min>max)
				max=min;
			mDepthLowerSeekBar.setMaxValue(max);
			mDepthLowerSeekBar.setProgress(min);
			mDepthLowerSeekBar.showText(min+"");
		}
	}
}
