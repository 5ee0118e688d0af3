/*
 * Lists nearby Bluetooth devices whose names match a filter, and connects to the one the user
 * taps. The constructor starts the BTScan thread, builds the views and, outside WiFi mode
 * (nViewType 1), registers the Bluetooth event receiver and starts scanning. Each finished
 * discovery schedules another scan after 500 ms, so scanning repeats until dismiss removes the
 * pending scan and stops the thread. Taps, device events and scans change the shared mList from
 * several threads. Only iCall, when it is called with UI_MSG_UPDATE_UI, tells the adapter to
 * redraw.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.NetItemInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.adapter.NetListAdapter;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.net.bt.BtMg;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

import java.util.ArrayList;

/**
 * Bluetooth device picker. Scanning, connecting and re-init run as messages on its own "BTScan"
 * HandlerThread. List changes reach the adapter through HandlerMg.UI_MSG_UPDATE_UI.
 */
public class NetSettingDialog extends Dialog {
    private static final String TAG = "NetSettingDialog";
	private RelativeLayout mBtTag;
    private TextView mBtTxt;
    private ImageButton mCloseBtn;
    private ListView mListView;
	private View mView;
	private Window window;
	private int nHeigth;
	private int nWidth;
	private ArrayList<NetItemInfo> mList;
	private NetListAdapter mListAdapter;
	/**
	 * Reset to 7 by updateView.
	 */
	private int nShowCount = 7;
	private HandlerThread mHandlerThread;
	private BHandler mHandler;

	private static final int START_SCAN = 0;
    private static final int CONN_BT = 1;
    private static final int INIT_BT = 2;

    /**
     * Set by loadBt and cleared by dismiss.
     */
    private boolean bResetScan;
	/**
	 * 1 means WiFi mode: taps open the system WiFi settings and Bluetooth devices are not listed.
	 * 2 is set by the Bluetooth tab.
	 */
	private int nViewType;
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(nViewType == 1){
                gotoWiFiSetting();
            }else{
                // The list position goes through the BTScan thread as arg1, so connBt runs off the
                // main thread.
                mHandler.obtainMessage(CONN_BT,position,0).sendToTarget();
            }
        }
    };
	
	public NetSettingDialog(Context context,int nType) {
		// The field listeners, the receiver and iCall are initialized before initView runs, so
		// they are all ready for it.
		super(context,R.style.dialog_style);
		this.nViewType = nType;
        initView();
	}
	
	private void initView(){
        mHandlerThread = new HandlerThread("BTScan");
        mHandlerThread.start();
        mHandler = new BHandler(mHandlerThread.getLooper());
		
		mView = LayoutInflater.from(getContext()).inflate(R.layout.net_setting_view, null);
		mBtTag = (RelativeLayout) mView.findViewById(R.id.bt_tag);
        mBtTxt = (TextView) mView.findViewById(R.id.bt_txt);
        mCloseBtn = (ImageButton) mView.findViewById(R.id.close_btn);
        mListView = (ListView) mView.findViewById(R.id.list_view);
		//  事件监听
        mBtTag.setOnClickListener(listener);
        mCloseBtn.setOnClickListener(listener);

        nHeigth = ContextUtil.getHeight();
        nWidth = ContextUtil.getWidth();
        // Landscape example 1920x1080: nWidth=1080 and nHeigth=864. Portrait example 1080x1920:
        // nWidth stays 1080 and nHeigth=960.
        if(nHeigth<nWidth){
            nWidth = nHeigth;
            nHeigth = nHeigth*4/5;
        }else{
            nHeigth = nHeigth/2;
        }

        mList = new ArrayList<NetItemInfo>();
        mListAdapter = new NetListAdapter(getContext(), mList, listener);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(itemListener);

        // This sets the shared connection type to Bluetooth even in WiFi mode.
        ConfigInfo.eConnType = EConnType.bt;
        updateView(nViewType);

        if(nViewType ==1){
            loadWifi();
        }else{
            loadBt();
        }

		super.setContentView(mView);
	}

	private void gotoWiFiSetting(){
		ContextUtil.getCurrentActivity().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		closeDialog();
	}
	
	/**
	 * 	当下的点击次数
	 */
	private int nClickInde = 0;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Log.i("SonarView","nViewType = "+nViewType);
			if(v.equals(mCloseBtn)){
                closeDialog();
            }else if(v.equals(mBtTag)){
                // A tap while already in Bluetooth mode is ignored. Otherwise the list is cleared
                // and loadBt is queued.
                if(nViewType==2){
                    return;
                }
                nViewType = 2;
                mList.clear();
                updateView(2);
                // Removing any pending INIT_BT first means several fast taps queue only one
                // reload.
                mHandler.removeMessages(INIT_BT);
                mHandler.sendEmptyMessageDelayed(INIT_BT,100);
            }
		}
	};
	
	/**
	 * Updated to the current MAC each time addBt accepts a device.
	 */
	private String sPairBt = "-";
    /**
     * Adapter events only change mList; the redraw is requested through
     * HandlerMg.UI_MSG_UPDATE_UI.
     */
    BluetoothIBridgeAdapter.EventReceiver receiver = new BluetoothIBridgeAdapter.EventReceiver(){
        @Override
        public void onBluetoothOn(){
        }
        @Override
        public void onBluetoothOff(){
        }
        @Override
        public void onDeviceFound(BluetoothIBridgeDevice dev){
            addBt(dev);
        }
        @Override
        public void onDeviceConnected(BluetoothIBridgeDevice dev){
            // Marks only the item with this MAC as connected (nLevel 1) and sets every other item
            // to 0.
            String sMac = dev.getDeviceAddress();
            if(sMac==null || sMac.equals("")) return;
            for(int i=0;i<mList.size();i++){
                NetItemInfo mInfo = mList.get(i);
                if(sMac.equals(mInfo.sMac)){
                    mInfo.nLevel = 1;
                }else{
                    mInfo.nLevel = 0;
                }
            }
            HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_UPDATE_UI, 10, iCall);
        }
        @Override
        public void onDeviceConnectFailed(BluetoothIBridgeDevice dev, String message){
            String sMac = dev.getDeviceAddress();
            if(sMac==null || sMac.equals("")) return;
            // On a failure every item is marked unconnected, not only the device that failed.
            for(int i=0;i<mList.size();i++){
                NetItemInfo mInfo = mList.get(i);
                mInfo.nLevel = 0;
            }
            HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_UPDATE_UI, 10, iCall);
        }
        @Override
        public void onDeviceBondNone(BluetoothIBridgeDevice dev){
        }
        @Override
        public void onDeviceBonding(BluetoothIBridgeDevice dev){
        }
        @Override
        public void onDeviceBonded(BluetoothIBridgeDevice dev){
        }
        @Override
        public void onDeviceDisconnected(BluetoothIBridgeDevice dev, String message){
        }
        @Override
        public void onDiscoveryFinished(){
            // Removing any pending START_SCAN before queuing one keeps at most one scan pending,
            // which makes the scans restart in a steady loop.
            mHandler.removeMessages(START_SCAN);
            mHandler.sendEmptyMessageDelayed(START_SCAN,500);
        }

        @Override
        public void onLeServiceDiscovered(BluetoothIBridgeDevice dev, String message){}
        @Override
        public void onWriteFailed(BluetoothIBridgeDevice dev, String message){}
    };
    
    
    
    /**
     * nIndex is a list position taken when the user tapped. If the list has been cleared since
     * then, get throws and the catch swallows it. The chosen item becomes connecting (nConnState
     * 2, nLevel 1) and every other item becomes idle (nConnState 1, nLevel 0).
     */
    private void connBt(int nIndex){
    	try{
            NetItemInfo mInfo = mList.get(nIndex);
            Log.d(TAG, "connect bt start ....");
            for(int j=0;j<mList.size();j++){
                mList.get(j).nLevel = 0;
                mList.get(j).nConnState = 1;
            }
            mInfo.nConnState = 2;
            mInfo.nLevel = 1;
            BtMg.getBT().setConnDev(mInfo.mBTDev);
            HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_UPDATE_UI, 10, iCall);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Only UI_MSG_UPDATE_UI refreshes the list.
     */
    HandlerMg.IMsgCall iCall = new HandlerMg.IMsgCall(){
        @Override
        public void onCall(int what) {
            if(what == HandlerMg.UI_MSG_UPDATE_UI){
                mListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCall(int what, Object para) {

        }
    };

    /**
     * Synchronized because device callbacks may arrive while a previous device is still being
     * added.
     */
    private synchronized void addBt(BluetoothIBridgeDevice mDev){
    	if(nViewType ==1) return;
        if(mDev.getDeviceName()==null || mDev.getDeviceName().equals("")) return;
        if(mDev.getDeviceAddress()==null || mDev.getDeviceAddress().equals("")) return;
        for(int i =0;i<mList.size();i++){
            NetItemInfo info = mList.get(i);
            // A MAC that is already listed is skipped, so repeated discovery reports never add
            // duplicates.
            if(info.sMac.equals(mDev.getDeviceAddress())){
                return;
            }
        }
        // 只列出名称包含 Joylog、BLU 或 TSBK 的设备

        int nJoylog = mDev.getDeviceName().indexOf("Joylog");
        int nBlue = mDev.getDeviceName().indexOf("BLU");
        int nTsbk = mDev.getDeviceName().indexOf("TSBK");

        // The match is case sensitive. Example: "BLU-Sonar" gives nBlue=0 and is accepted, while
        // "Blue Fish" matches none of the three and is dropped.
        if(nJoylog>-1 || nBlue>-1 || nTsbk>-1){
            String sMac = mDev.getDeviceAddress();
            NetItemInfo mInfo = new NetItemInfo();
            mInfo.mBTDev = mDev;
            // The item is added before its fields are filled in. This method is synchronized, but
            // readers outside it do not take that lock.
            mList.add(mInfo);
            mInfo.nDisable = 1;
            mInfo.nType = 1;
            mInfo.sName = mDev.getDeviceName();
            mInfo.sMac = mDev.getDeviceAddress();
            mInfo.nConnState = 1;
            mInfo.sConnHint = ContextUtil.getContext().getString(R.string.disconnect);

            sPairBt = BtMg.getBT().getCurrentMac();
            // If BtMg already has this device as its current MAC, the item is shown as connected
            // straight away and every other item is reset.
            if(sMac.equals(sPairBt)){
                for(int j=0;j<mList.size();j++){
                    mList.get(j).nLevel = 0;
                    mList.get(j).nConnState = 1;
                }
                BtMg.getBT().setConnDev(mInfo.mBTDev);
                mInfo.nLevel = 1;
                mInfo.nConnState = 2;
            }
            HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_UPDATE_UI, 10, iCall);
        }
    }

    /**
     * Runs on the main thread from the constructor and on the BTScan thread after INIT_BT. It
     * turns the adapter on if needed, attaches the receiver before onInit, starts a scan 5 ms
     * later, and redraws so the list shows as empty.
     */
    private void loadBt(){
    	mList.clear();
        bResetScan = true;
        BluetoothIBridgeAdapter mBTAda = BtMg.getBT().getIVTBluetoothAdapter();
        if(!mBTAda.isEnabled()){
            mBTAda.setEnabled(true);
        }
        BtMg.getBT().setIBtReceive(receiver);
        BtMg.getBT().onInit();
        mHandler.sendEmptyMessageDelayed(START_SCAN,5);
        HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_UPDATE_UI, 10, iCall);
    }
	
	/**
	 * nType is not read. Every call sets the same background and label.
	 */
	private void updateView(int nType){
		nShowCount = 7;
        mBtTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mBtTxt.setText(LanguageMg.getOb().getResources().getString(R.string.bt));
	}
	
	public void showDialog(){
		window=getWindow();
        WindowManager.LayoutParams mParam = window.getAttributes();
        window.setGravity(Gravity.CENTER);  
        // Example: nWidth 1080 gives a window 1080-90=990 px wide.
        mParam.width = nWidth - (nWidth/12);
        mParam.height	= nHeigth;
        window.setAttributes(mParam);
		this.show();
    }
	
	public void closeDialog(){
		this.dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
        bResetScan = false;
        mList.clear();
        mHandler.removeMessages(START_SCAN);
        mHandlerThread.quitSafely();

        BtMg.getBT().onClose();
        // The receiver is detached after onClose, so Bluetooth events no longer reach this
        // dialog's list.
        BtMg.getBT().setIBtReceive(null);

		Log.i(TAG, "sonar net setting dialog dismiss ...");
	}

    private void loadWifi(){
    }

    /**
     * Bound to the BTScan looper, so scans, connects and reloads all run on that background
     * thread.
     */
    class BHandler extends Handler{
        public BHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == START_SCAN){
                Log.i(TAG, "BT startDiscovery ......");
                BtMg.getBT().bleScan();

            }else if(msg.what == CONN_BT){
                connBt(msg.arg1);
            }else if(msg.what == INIT_BT){
                loadBt();
            }
        }
    }
}
