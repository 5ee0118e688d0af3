/*
 * Shares a web link to WeChat through its open SDK and opens the share dialog. regToWx creates the
 * API handle for the current activity, registers the app, and registers it again whenever the
 * refresh broadcast arrives. sendResp then builds a webpage message whose title and target come
 * from ConfigInfo fields, sends it, and raises UINotice.WX_SHARE_FAIL when the send is refused.
 * wxShare keeps at most one dialog showing, and onExitWx unregisters the app.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.WXShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareTools {
    private static WXShareTools instance;
    private static final String TAG = "WxShare";
    public static WXShareTools getOb(){
        if(instance == null) instance = new WXShareTools();
        return instance;
    }
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Set only by regToWx. sendResp uses it without a null check, so regToWx must run first.
     */
    private IWXAPI api;
    private WXShareDialog mWXShareDialog;
    public void regToWx() {
        api = WXAPIFactory.createWXAPI(ContextUtil.getCurrentActivity(), APP_ID, true);

        // 将该app注册到微信
        boolean rc = api.registerApp(APP_ID);
        Log.i(TAG, "sonar reg wx rc=" + rc);
        // The receiver is attached to the current activity and registers the app again each time
        // the refresh action is broadcast.
        ContextUtil.getCurrentActivity().registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * weburl becomes the shared page link. The launcher icon is decoded again on every call to
     * serve as the thumbnail.
     */
    public void sendResp(String weburl) {
        WXMediaMessage webpage = new WXMediaMessage();
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = weburl;
        webpage.mediaObject = webObj;

        Bitmap thumb = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.ic_launcher);
        webpage.setThumbImage(thumb);
        // A fish count of zero leaves the count out of the title. Any other count is placed before
        // the depth and temperature.
        if (ConfigInfo.nWXFishCount == 0) {
            webpage.title = "TSBK探鱼器-FR9000机型钓鱼资源分享-水深" + ConfigInfo.sWxWaterDepth + "_水温" + ConfigInfo.sWxWaterTemp;
        } else {
            webpage.title = "TSBK探鱼器-FR9000机型钓鱼资源分享-探到鱼" + ConfigInfo.nWXFishCount + "次_水深" + ConfigInfo.sWxWaterDepth + "_水温" + ConfigInfo.sWxWaterTemp;
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the transaction string for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = webpage;
        // nWXShareType 0 posts to the timeline; any other value sends the link to a chat session.
        if (ConfigInfo.nWXShareType == 0) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession; // 对话
        }

        // When sendReq returns false, WX_SHARE_FAIL is sent with value 0 to whichever listener
        // UINotice holds for it.
        boolean rc = api.sendReq(req);
        if (!rc) {
            UINotice.getOb().sendNotice(UINotice.WX_SHARE_FAIL, 0);
        }
        Log.i(TAG, "sonar wx share rc=" + rc);
    }

    public void wxShare(PLatLon plat) {
        // The call is ignored while an earlier dialog is still showing, so repeated calls don't
        // stack dialogs.
        if (mWXShareDialog != null && mWXShareDialog.isShowing()) {
            return;
        }
        mWXShareDialog = new WXShareDialog(ContextUtil.getCurrentActivity());
        mWXShareDialog.showDialog(plat);
    }

    /**
     * The null check lets this run even when regToWx was never called.
     */
    public void onExitWx() {
        if (api != null) api.unregisterApp();
    }
}
