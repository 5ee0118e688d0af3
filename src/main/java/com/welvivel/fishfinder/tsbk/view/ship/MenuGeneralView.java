/*
 * Builds the ship menu page: bait and hook release buttons, an LED on/off toggle and a
 * normal/satellite map style choice. loadView inflates the layout, attaches one shared click
 * listener to every control, and shows the current LED state and map style. Each accepted bait or
 * hook press sends a command through FishService, greys its button and sets a bit in nPressedBits.
 * A RESET message, sent 5 seconds after the most recent press, restores all pressed buttons
 * together. Map choices go through setMapStyle, which stores ConfigInfo.nMapModel and the
 * preference before refreshing the check boxes.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.TextureMapView;
import com.google.android.gms.maps.GoogleMap;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.Define;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.view.sonar.IMenuView;

public class MenuGeneralView extends IMenuView {
	/**
	 * The message code mHandler uses to restore pressed bait and hook buttons.
	 */
	private static final int RESET = 1;
	private TextView mBaitText;
	private TextView mBaitA;
	private TextView mBaitB;
	private TextView mFishHookText;
	private TextView mFishHookA;
	private TextView mFishHookB;
	private TextView mLedHintText;
	private Button mLedOnOffBtn;
	private TextView mMapStyleText;
	private CheckBox mMapNormalCb;
	private CheckBox mMapSatelliteCb;
	private View mView;
	/**
	 * LED state from FishService: 1 is on and 0 is off. With any other value the button keeps its
	 * layout background, and a click passes the value to NDK unchanged.
	 */
	private int nLedState;
	/**
	 * One bit per pressed button: bit 0 bait A, bit 1 bait B, bit 2 hook A, bit 3 hook B. For
	 * example, bait A and then hook B before a reset gives 1 | 8 = 9.
	 */
	private int nPressedBits = 0;
	/**
	 * Time of the last accepted bait or hook press. All four buttons share it, so a press on any
	 * of them within 500 ms of another press is refused.
	 */
	private long nClickTime;
	
	@Override
	public void loadView(Context context,ScrollView scroll,LinearLayout layout,int width,int height) {
		
		// The layout is inflated with no parent, so its size comes from the width and height
		// passed to addView.
		mView = LayoutInflater.from(context).inflate(R.layout.ship_menu_general, null);
		layout.removeAllViews();
		layout.addView(mView,width,height);
		
		mBaitText = mView.findViewById(R.id.pe_text);
		mBaitA = mView.findViewById(R.id.pe_num_a);
		mBaitB = mView.findViewById(R.id.pe_num_b);
		mFishHookText = mView.findViewById(R.id.pg_text);
		mFishHookA = mView.findViewById(R.id.pg_num_a);
		mFishHookB = mView.findViewById(R.id.pg_num_b);

		mLedHintText = mView.findViewById(R.id.led_text);
		mLedOnOffBtn = mView.findViewById(R.id.led_btn);
		
		mMapStyleText = mView.findViewById(R.id.map_text);
		mMapNormalCb = mView.findViewById(R.id.map_style_normal);
		mMapSatelliteCb = mView.findViewById(R.id.map_style_satellite);
		
		// Starts the page with no button marked as pressed.
		nPressedBits = 0;
		
		Resources res = LanguageMg.getOb().getResources();
		mBaitText.setText(res.getString(R.string.bait));
		mFishHookText.setText(res.getString(R.string.fishhook));
		mLedHintText.setText(res.getString(R.string.ship_led_hint));
		mMapStyleText.setText(res.getString(R.string.ship_map_style));
		mMapNormalCb.setText(res.getString(R.string.ship_map_normal));
		mMapSatelliteCb.setText(res.getString(R.string.ship_map_satellite));
		
		mBaitA.setOnClickListener(listener);
		mBaitB.setOnClickListener(listener);
		mFishHookA.setOnClickListener(listener);
		mFishHookB.setOnClickListener(listener);
		mLedOnOffBtn.setOnClickListener(listener);
		mMapNormalCb.setOnClickListener(listener);
		mMapSatelliteCb.setOnClickListener(listener);
		
		// led
		nLedState = FishService.getOb().getLedState();
		if (nLedState == 1) {
			mLedOnOffBtn.setBackgroundResource(R.drawable.on);
		}
		else if(nLedState == 0) {
			mLedOnOffBtn.setBackgroundResource(R.drawable.off);
		}
		
		// Sets the check boxes from the stored map style.
		updateMapStyleUI();
	}

	@Override
	public void unLoad() {
		
	}
	
	/**
	 * All controls share this listener, which tells them apart by comparing the clicked view
	 * against each field.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (v.equals(mBaitA)) {
				long tt = System.currentTimeMillis();
				long t = tt - nClickTime;
				// nClickTime starts at 0, so the first press passes. For example, if the last
				// press was at 1000 ms, a press at 1400 ms gives 400 < 500: a toast is shown, and
				// no command is sent and no bit is set.
				if (t < 500) {
					String sMsg = LanguageMg.getOb().getResources().getString(R.string.ship_wait);
					Toast.makeText(ContextUtil.getContext(), sMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				nPressedBits = nPressedBits | 1;
				// The pending reset is dropped before a new one is queued. Pressing bait B 3 s
				// after bait A therefore delays A's restore until 5 s after B.
				mHandler.removeMessages(RESET);
				mHandler.sendEmptyMessageDelayed(RESET, 5000);
				
				nClickTime = System.currentTimeMillis();
				
				FishService.getOb().extendCmd(Define.SHIP_EXT_EAR_ONE);
				
				// Greys bait A and disables it until the RESET message arrives.
				updatePeView(0,1);
			}
			else if(v.equals(mBaitB)) {
				long tt = System.currentTimeMillis();
				long t = tt - nClickTime;
				if (t < 500) {
					String sMsg = LanguageMg.getOb().getResources().getString(R.string.ship_wait);
					Toast.makeText(ContextUtil.getContext(), sMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				nPressedBits = nPressedBits | 2;
				mHandler.removeMessages(RESET);
				mHandler.sendEmptyMessageDelayed(RESET, 5000);
				
				nClickTime = System.currentTimeMillis();
				
				FishService.getOb().extendCmd(Define.SHIP_EXT_EAR_TWO);
				
				updatePeView(0,2);
			}
			else if(v.equals(mFishHookA)) {
				long tt = System.currentTimeMillis();
				long t = tt - nClickTime;
				if (t < 500) {
					String sMsg = LanguageMg.getOb().getResources().getString(R.string.ship_wait);
					Toast.makeText(ContextUtil.getContext(), sMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				nPressedBits = nPressedBits | 4;
				mHandler.removeMessages(RESET);
				mHandler.sendEmptyMessageDelayed(RESET, 5000);
				
				nClickTime = System.currentTimeMillis();
				
				FishService.getOb().extendCmd(Define.SHIP_EXT_HOOK_ONE);
				
				// updatePgView only recolours the hook buttons and does not disable them, so the
				// 500 ms check is the only thing between repeated hook commands.
				updatePgView(0,1);
			}
			else if(v.equals(mFishHookB)) {
				long tt = System.currentTimeMillis();
				long t = tt - nClickTime;
				if (t < 500) {
					String sMsg = LanguageMg.getOb().getResources().getString(R.string.ship_wait);
					Toast.makeText(ContextUtil.getContext(), sMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				
				nPressedBits = nPressedBits | 8;
				mHandler.removeMessages(RESET);
				mHandler.sendEmptyMessageDelayed(RESET, 5000);
				
				nClickTime = System.currentTimeMillis();
				
				FishService.getOb().extendCmd(Define.SHIP_EXT_HOOK_TWO);
				
				updatePgView(0,2);
			}
			else if(v.equals(mMapNormalCb)) {
				// Check box 1 requests the normal style and 2 the satellite style. What
				// setMapStyle does with this depends on whether a map is on screen.
				setMapStyle(1);
			}
			else if(v.equals(mMapSatelliteCb)) {
				setMapStyle(2);
			}
			else if(v.equals(mLedOnOffBtn)) {
				// Only the values 0 and 1 are flipped; any other state is left as it is.
				if (nLedState == 1) {
					nLedState = 0; // off
					mLedOnOffBtn.setBackgroundResource(R.drawable.off);
				}
				else if(nLedState == 0) {
					nLedState = 1; // on
					mLedOnOffBtn.setBackgroundResource(R.drawable.on);
				}
				
				// The state goes to the native layer on every click, even when it did not change.
				NDK.ledState(nLedState);
			}
		}
	};
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESET:
				// Restores each button whose bit is set. For example, 9 (binary 1001) restores
				// bait A and hook B.
				if (((nPressedBits>>0) & 0x01) == 1) {
					updatePeView(1, 1);
				}
				if (((nPressedBits>>1) & 0x01) == 1) {
					updatePeView(1, 2);
				}
				if (((nPressedBits>>2) & 0x01) == 1) {
					updatePgView(1, 1);
				}
				if (((nPressedBits>>3) & 0x01) == 1) {
					updatePgView(1, 2);
				}
				// Cleared so the next round of presses starts with no buttons marked.
				nPressedBits = 0;
				
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * type 0 presses the button down and disables it, type 1 raises it and re-enables it. nButton 1
	 * selects bait A, and any other value selects bait B.
	 */
	private void updatePeView(int type,int nButton) {
		// type 0 down, 1 up
		if (nButton == 1) {
			if (type == 1) {
				mBaitA.setBackgroundResource(R.drawable.c_gray);
				mBaitA.setTextColor(Color.WHITE);
				
				mBaitA.setEnabled(true);
			}
			else {
				mBaitA.setBackgroundResource(R.drawable.c_nil_gray);
				mBaitA.setTextColor(Color.BLACK);
				
				mBaitA.setEnabled(false);
			}
		}
		if (nButton != 1) {
			if (type == 1) {
				mBaitB.setBackgroundResource(R.drawable.c_gray);
				mBaitB.setTextColor(Color.WHITE);
				
				mBaitB.setEnabled(true);
			}
			else {
				mBaitB.setBackgroundResource(R.drawable.c_nil_gray);
				mBaitB.setTextColor(Color.BLACK);
				
				mBaitB.setEnabled(false);
			}
		}
	}
	
	/**
	 * Handles the hook buttons the same way updatePeView handles the bait buttons (nButton 1 is
	 * hook A, any other value hook B), but without changing their enabled state.
	 */
	private void updatePgView(int type,int nButton) {
		// type 0 down, 1 up
		if (nButton == 1) {
			if (type == 1) {
				mFishHookA.setBackgroundResource(R.drawable.c_gray);
				mFishHookA.setTextColor(Color.WHITE);
			}
			else {
				mFishHookA.setBackgroundResource(R.drawable.c_nil_gray);
				mFishHookA.setTextColor(Color.BLACK);
			}
		}
		if (nButton != 1) {
			if (type == 1) {
				mFishHookB.setBackgroundResource(R.drawable.c_gray);
				mFishHookB.setTextColor(Color.WHITE);
			}
			else {
				mFishHookB.setBackgroundResource(R.drawable.c_nil_gray);
				mFishHookB.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * When the big view shows a map, the live map's type is flipped and type is ignored. A Baidu
	 * or Google map showing normal becomes satellite even if the normal box was clicked. Away from
	 * the map, type is only recorded.
	 */
	private void setMapStyle(int type) {
		// type = 1 normal; type = 2 satellite(卫星)
		int nStyle = ConfigInfo.nMapModel;
		if (ConfigInfo.mBigView == EViewType.map || ConfigInfo.mBigView == EViewType.sonar_map) {
			if (ConfigInfo.eMapType == EMapType.baidu) {
				TextureMapView mapView = MapManager.getOb().mMapInfo.bd.mView;
				// Returns before anything is saved if the map view does not exist yet.
				if (mapView == null) {
					return;
				}
				int nMapType = mapView.getMap().getMapType();
				if (nMapType == BaiduMap.MAP_TYPE_NORMAL) {
					mapView.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					nStyle = 2;
				}
				else if(nMapType == BaiduMap.MAP_TYPE_SATELLITE) {
					mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
					nStyle = 1;
				}
			}
			else {
				if (MapManager.getOb().mMapInfo.gl.mMap == null) {
					return;
				}
				int nMapType = MapManager.getOb().mMapInfo.gl.mMap.getMapType();
				if (nMapType == GoogleMap.MAP_TYPE_NORMAL) {
					MapManager.getOb().mMapInfo.gl.mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					nStyle = 2;
				}
				else if(nMapType == GoogleMap.MAP_TYPE_SATELLITE) {
					MapManager.getOb().mMapInfo.gl.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					nStyle = 1;
				}
			}
		}
		else {
			// 不属于地图界面，记录配置数据即可
			if (ConfigInfo.eMapType == EMapType.baidu) {
				if (type == 1) {
					nStyle = 1;
				}
				else if(type == 2) {
					nStyle = 2;
				}
			}
			else {
				if (type == 1) {
					nStyle = 1;
				}
				else if(type == 2) {
					nStyle = 2;
				}
			}
		}
		
		ConfigInfo.nMapModel = nStyle;
		// Persisted under the key "map_style" so the choice outlasts this page.
		SharePreference.getOb().setIntConfig("map_style", ConfigInfo.nMapModel);
		
		updateMapStyleUI();
	}

	/**
	 * A click toggles a CheckBox on its own, so this sets both boxes from nMapModel to keep
	 * exactly one checked. Values other than 1 or 2 leave the boxes untouched.
	 */
	private void updateMapStyleUI() {
		if (ConfigInfo.nMapModel == 1) {
			mMapSatelliteCb.setChecked(false);
			mMapNormalCb.setChecked(true);
		}
		else if(ConfigInfo.nMapModel == 2) {
			mMapSatelliteCb.setChecked(true);
			mMapNormalCb.setChecked(false);
		}
	}
}
