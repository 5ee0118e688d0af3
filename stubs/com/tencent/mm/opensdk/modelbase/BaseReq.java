package com.tencent.mm.opensdk.modelbase;

// Stand-in for the WeChat OpenSDK's request base.
public abstract class BaseReq {
	public String transaction;
}
