package com.tencent.mm.opensdk.modelmsg;

// Stand-in for the WeChat OpenSDK's web-page object.
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
