/*
 * Schedules callbacks by integer key, either on the main thread or on a dedicated background
 * HandlerThread, through one shared instance. Each send wraps the key, an IMsgCall and an optional
 * object in a HandlerInfo. It then cancels any pending message with that key on the same queue and
 * posts a new one after nTime milliseconds, so repeated sends within the delay collapse into the
 * last one. UIHandler unwraps the HandlerInfo and chooses the one- or two-argument onCall
 * depending on whether an object was attached. The constructor takes the main looper from
 * ContextUtil, so the application instance must exist before the first getOb call.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class HandlerMg {
    /**
     * UI_MSG_WELCOME through UI_MSG_MAP_LOC chain to the values 1 to 13, the later keys are 15,
     * 18, 19, 23, 24, 25 and 26, and TEST is 100. Two events sharing a value would cancel each
     * other's pending messages.
     */
    public static final int TEST = 100;
    public static final int UI_MSG_WELCOME = 1; //进入欢迎界面
    public static final int UI_MSG_INIT_MAP = UI_MSG_WELCOME + 1;//进入sonar界面 并初始化地图
    public static final int UI_MSG_ADD_MAP = UI_MSG_INIT_MAP + 1;//添加地图
    public final static int UI_MSG_MAP_PROGRESS = UI_MSG_ADD_MAP + 1;//点击地图进度
    public final static int UI_MSG_MAP_DELETE = UI_MSG_MAP_PROGRESS + 1;//删除地图
    public final static int UI_MSG_ADD_SONAR = UI_MSG_MAP_DELETE + 1;//添加声呐
    public final static int UI_MSG_UPDATE_UI = UI_MSG_ADD_SONAR + 1;
    public final static int UI_MSG_LOSE_MASTER = UI_MSG_UPDATE_UI + 1;//声呐丢失主机
    public final static int UI_MSG_SHOW_DIALOG = UI_MSG_LOSE_MASTER + 1;//显示断开dialog
    public final static int UI_MSG_TO_SONAR_VIEW = UI_MSG_SHOW_DIALOG + 1;
    public final static int UI_MSG_TO_MAP_VIEW = UI_MSG_TO_SONAR_VIEW + 1;
    public final static int UI_MSG_HIDE_MAIN_HINT = UI_MSG_TO_MAP_VIEW + 1;
    public final static int UI_MSG_MAP_LOC = UI_MSG_HIDE_MAIN_HINT + 1;
    public final static int UI_MSG_OFFLINE_MAP_HINT = 15;
    public static final int UI_MSG_SHOW_SET_HOME_BTN = 18;//显示回到home的按钮
    public static final int UI_MSG_SHOW_DOWN_MAP = UI_MSG_SHOW_SET_HOME_BTN + 1;//显示下载地图
    public static final int UI_MSG_SHOW_MAP_SOURCE = 23;//显示地图来源

    public static final int UI_MSG_BT_OUT_TIME = 24;//蓝牙超时
    public static final int UI_MSG_BT_RESET = UI_MSG_BT_OUT_TIME + 1;//蓝牙重置
    public static final int UI_MSG_SHOW_AUTH = 26;//显示授权

    /**
     * Pairs of key and callback, searched and pruned by getCall.
     */
    private ArrayList<HandlerInfo> mList = new ArrayList<>();
    private UIHandler mUIHandler;
    private BackHandler mHandler;
    private HandlerThread mThread;
    private static HandlerMg instance;

    public static HandlerMg getOb() {
        if (instance == null) {
            instance = new HandlerMg();
        }
        return instance;
    }

    public HandlerMg() {
        // UI callbacks run on the application's main looper.
        mUIHandler = new UIHandler(ContextUtil.getContext().getMainLooper());
        mThread = new HandlerThread("back_handler_thread");
        // The thread is started before its looper is read, because getLooper only returns a looper
        // for a running thread.
        mThread.start();
        mHandler = new BackHandler(mThread.getLooper());
    }

    public void sendUIMessage(int nKey, int nTime, IMsgCall call) {
        HandlerInfo handlerInfo = new HandlerInfo();
        handlerInfo.mCall = call;
        handlerInfo.nKey = nKey;
        Message msg = new Message();
        msg.what = nKey;
        msg.obj = handlerInfo;
        // Any pending UI message with this key is dropped, whatever its callback; key 7 sent with
        // 500 ms and again 200 ms later fires once, 500 ms after the second call.
        mUIHandler.removeMessages(nKey);
        mUIHandler.sendMessageDelayed(msg, nTime);
    }

    public void sendUIMessage(int nKey, int nTime, Object ob, IMsgCall call) {
        HandlerInfo handlerInfo = new HandlerInfo();
        handlerInfo.mCall = call;
        handlerInfo.nKey = nKey;
        // A non-null ob routes delivery to onCall(nKey, obj); a null ob makes this identical to
        // the three-argument form.
        handlerInfo.ob = ob;
        Message msg = new Message();
        msg.what = nKey;
        msg.obj = handlerInfo;
        mUIHandler.removeMessages(nKey);
        mUIHandler.sendMessageDelayed(msg, nTime);
    }

    public void removeUIMessage(int key) {
        // Only the UI queue is affected; background messages with the same key stay pending.
        mUIHandler.removeMessages(key);
    }

    public void sendMessage(int nKey, int nTime, IMsgCall call) {
        HandlerInfo handlerInfo = new HandlerInfo();
        handlerInfo.mCall = call;
        handlerInfo.nKey = nKey;
        Message msg = new Message();
        msg.what = nKey;
        msg.obj = handlerInfo;
        // Cancelling by key here touches only the background queue, so the same key can be pending
        // on both queues at once.
        mHandler.removeMessages(nKey);
        mHandler.sendMessageDelayed(msg, nTime);
    }

    /**
     * This travels as Message.obj, and UIHandler casts it back, so every UI message must carry
     * one.
     */
    public class HandlerInfo {
        public int nKey;
        public IMsgCall mCall;
        public Object ob;
    }

    public IMsgCall getCall(int key) {
        IMsgCall mCall = null;
        // Every entry with this key is removed, and the callback of the last match is returned, or
        // null if none match; i-- re-checks the index that the removal shifted into.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).nKey == key) {
                mCall = mList.get(i).mCall;
                mList.remove(i);
                i--;
            }
        }

        return mCall;

    }

    public class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs on the main thread; a null mCall drops the message with no call.
            HandlerInfo hInfo = (HandlerInfo) msg.obj;
            if (hInfo.ob == null) {
                if (hInfo.mCall != null) {
                    hInfo.mCall.onCall(hInfo.nKey);
                }
            } else {
                if (hInfo.mCall != null) {
                    hInfo.mCall.onCall(hInfo.nKey, hInfo.ob);
                }
            }
        }
    }

    public class BackHandler extends Handler {

        public BackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    /**
     * Implementations must provide both overloads; which one runs depends only on whether the sent
     * object was null.
     */
    public interface IMsgCall {
        void onCall(int nKey);

        void onCall(int nKey, Object obj);

    }
}
