package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

// Stand-in for the WeChat OpenSDK's factory (the real SDK hands requests only to an installed
// WeChat app): a registered API hands a request with a message on (true), keeping it in
// getLastReq() and logging its scene, title and link; otherwise sendReq gives false.
public class WXAPIFactory {
	private static BaseReq lastReq;

	public static BaseReq getLastReq() {
		return lastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = true;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Any other request type throws ClassCastException here; the SDK accepts every
				// BaseReq.
				SendMessageToWX.Req r = (SendMessageToWX.Req) req;
				WXMediaMessage m = r.message;
				if (!registered || m == null || m.mediaObject == null) return false;
				lastReq = req;
				Log.i("WXAPI", "sendReq scene=" + r.scene + ", title=" + m.title + ", link=" + ((WXWebpageObject) m.mediaObject).webpageUrl);
				return true;
			}

			@Override
			public void unregisterApp() {
				registered = false;
			}
		};
	}
}
