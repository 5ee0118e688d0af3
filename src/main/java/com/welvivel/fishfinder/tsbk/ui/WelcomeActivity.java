/*
 * Shows the welcome layout and, on each resume, asks HandlerMg to send UI_MSG_WELCOME back to call
 * after a delay of 1200. If the screen is still shown when the message arrives, it sets
 * ConfigInfo.autoConn, opens ProductActivity and finishes. isEnable gates the callback.
 */
package com.welvivel.fishfinder.tsbk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;

/**
 * 欢迎页面
 * ClassName:WelcomeActivity 
 */
public class WelcomeActivity extends Activity {
	private boolean isEnable = false;//页面可见
	
	HandlerMg.IMsgCall call = new HandlerMg.IMsgCall(){
		@Override
        public void onCall(int key){
			// isEnable is cleared in onStop, not onPause, so a message that arrives after the
			// screen is stopped is dropped.
			if(!isEnable)//界面不可见 消息不处理
				return;
			
			switch(key){
			case HandlerMg.UI_MSG_WELCOME://欢迎页面到主页面切换处理
				//页面切换及参数传递
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, ProductActivity.class);
				ConfigInfo.autoConn = true;
				startActivity(intent);
				// Finishing removes the welcome screen from the back stack, so Back from
				// ProductActivity does not return here.
				finish();
				break;
			}
		}

		@Override
        public void onCall(int key,Object param){
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ContextUtil.setCurrentActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		isEnable = true;
		super.onResume();
		//入口位置
		HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_WELCOME, 1200, call);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		isEnable = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
