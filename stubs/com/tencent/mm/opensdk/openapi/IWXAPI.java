package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

// Stand-in for the WeChat OpenSDK's API.
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	void unregisterApp();
}
