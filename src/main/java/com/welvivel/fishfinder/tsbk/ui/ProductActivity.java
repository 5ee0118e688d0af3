/*
 * Start screen where the user connects to a device over bt, starts demo data, or opens the
 * connection settings dialog, then moves to MainActivity once a connection is reported. A connect
 * goes through connDev. For a non-demo connect it may first show an authorization dialog or
 * request location permissions, then starts FishService and shows progress. Results arrive as
 * "conn_dev" notices registered in onResume, and iNotice turns each errno into a dialog, a
 * ship-info retry, or the switch to MainActivity. The conn_state flag blocks repeated connects
 * until a notice, a dialog action or onResume clears it.
 */
package com.welvivel.fishfinder.tsbk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.MasterSettingDialog;
import com.welvivel.fishfinder.tsbk.dialog.NetOpenDialog;
import com.welvivel.fishfinder.tsbk.dialog.NetSettingDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.net.wifi.WifiMg;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.GpsManager;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.view.WelvivelProgressView;

public class ProductActivity extends Activity {
    private static final String TAG = "ProductActivity";
    private Button mDevicsBtn, mNetSettingBtn, mDemoBtn;
    private WelvivelProgressView mProgressView;
    private MasterSettingDialog mDialog;
    private ConfirmDialog mPermissionDialog;
    private NetOpenDialog mConfirmDialog;
    private AuthorizationDialog mAuthorizationDialog;
    private NetSettingDialog mNetSettingDialog;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    // 权限参数
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product);
        Log.i(TAG, "sonar ProductActivity onCreate ...");
        super.onCreate(savedInstanceState);

        mDevicsBtn = (Button) findViewById(R.id.devices_btn);
        mDemoBtn = (Button) findViewById(R.id.demo_btn);
        mProgressView = (WelvivelProgressView) findViewById(R.id.conn_progress);
        mNetSettingBtn = (Button) findViewById(R.id.net_setting_btn);
        mNetSettingBtn.setOnClickListener(listener);
        mDemoBtn.setOnClickListener(listener);
        mDevicsBtn.setOnClickListener(listener);
        // Each creation resets the global state to disconnected and sonar mode, and starts with
        // the progress view hidden.
        ConfigInfo.eConnState = EConnState.disconnect;
        mProgressView.setVisibility(View.INVISIBLE);
        ConfigInfo.mBigView = EViewType.sonar;


        // Lets connDev route to the authorization check once per activity instance.
        isShowPer = true;

        // auth_user_show stores the installed versionCode, so UI_MSG_SHOW_AUTH is posted after
        // 1200 ms once per installed version. If the package lookup fails, ver stays 0.
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        int ver = 0;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            ver = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Trace: on first run the stored 0 differs from a versionCode of, say, 12. So 12 is saved
        // and the message is posted, and later creates at version 12 skip it. If the lookup
        // failed, ver is 0 and matches the default, so nothing is posted.
        int nShow = SharePreference.getOb().getIntConfig("auth_user_show", 0);
        if (nShow != ver) {
            SharePreference.getOb().setIntConfig("auth_user_show", ver);
            HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_SHOW_AUTH, 1200, call);
        }
    }

    /**
     * 检查快速定位权限
     */
    private boolean checkPermission() {
        // Both permissions must be granted. The loop stops at the first one that is not, and
        // returns false.
        boolean result = true;
        for (String neededPerm : NEEDED_PERMISSIONS) {
            int ret = ActivityCompat.checkSelfPermission(this, neededPerm);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // The system prompt answers asynchronously through onRequestPermissionsResult with request
        // code 0.
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] gantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, gantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean retVal = true;
            // An empty results array leaves retVal true, so no hint dialog is shown.
            for (int value : gantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    retVal = false;
                    break;
                }
            }
            if (!retVal) {
                // Any single denial shows the permission hint dialog.
                showPermissionDialog();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "sonar ProductActivity onStart ...");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "sonar ProductActivity onRestart ...");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume clears the in-flight flag and registers for connection notices again.
        // goMainActivity and onDestroy remove these registrations, so returning from MainActivity
        // needs them restored here.
        conn_state = false;
        UINotice.getOb().onRegister("conn_dev", iNotice);
        UINotice.getOb().onRegister("fd_conn_dev_id", iNotice);
        ContextUtil.setCurrentActivity(this);
        Resources resources = LanguageMg.getOb().getResources();
        mDevicsBtn.setText(resources.getString(R.string.fish_finding));
        mDemoBtn.setText(resources.getString(R.string.fish_demo));
        mNetSettingBtn.setText(resources.getString(R.string.connected_devices));
        Log.i(TAG, "sonar ProductActivity onResume ...");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "sonar ProductActivity onPause ...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress view is hidden on stop, so no spinner remains when this screen is shown
        // again.
        mProgressView.setVisibility(View.GONE);
        Log.i(TAG, "sonar ProductActivity onStop ...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
        Log.i(TAG, "sonar ProductActivity onDestroy ...");
    }


    /**
     * isShowPer is a one-shot flag for the authorization detour in connDev. conn_state is true
     * while a connect attempt is waiting for its result.
     */
    private boolean isShowPer = true;
    private boolean conn_state = false;

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(mDevicsBtn)) {
                connDev(EConnType.bt);
            } else if (v.equals(mDemoBtn)) {
                connDev(EConnType.demo);
            } else if (v.equals(mNetSettingBtn)) {
                // The settings button always clears conn_state. It opens dialog type 2, the same
                // type that is opened after confirming the net dialog.
                conn_state = false;
                showNetSettingDailog(2);
            }
        }
    };

    /**
     * Compares the stored auth_user value with the installed versionCode. If they differ, it
     * returns true and, when isConn is set, shows the authorization dialog. If they match, it
     * returns false after requesting location permissions when they are missing. Both callers pass
     * true.
     */
    private boolean isShowAuth(boolean isConn) {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        int ver = 0;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            ver = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int nShow = SharePreference.getOb().getIntConfig("auth_user", 0);
        if (nShow != ver) {
            if (isConn) {
                showAuthDialog();
            }
            return true;
        } else {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Shuts down the service, GPS and map managers and finishes this screen. It still
            // returns the super result rather than consuming the key.
            FishService.getOb().exit();
            GpsManager.getOb().exit();
            MapManager.getOb().onExit();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * At most one authorization dialog shows at a time. Its answer arrives through authPerCall.
     */
    private void showAuthDialog() {
        if (mAuthorizationDialog != null && mAuthorizationDialog.isShowing()) {
            return;
        }
        mAuthorizationDialog = new AuthorizationDialog(ProductActivity.this);
        mAuthorizationDialog.showDialog(authPerCall);
        mAuthorizationDialog.setCanceledOnTouchOutside(false);
    }

    HandlerMg.IMsgCall call = new HandlerMg.IMsgCall() {
        @Override
        public void onCall(int msgID) {
            switch (msgID) {
                // The delayed message from onCreate runs the same check that connDev uses, with
                // the dialog enabled.
                case HandlerMg.UI_MSG_SHOW_AUTH:
                    isShowAuth(true);
                    break;
            }
        }

        @Override
        public void onCall(int i, Object o) {

        }
    };

    AuthorizationDialog.AuthPerCall authPerCall = new AuthorizationDialog.AuthPerCall() {
        @Override
        public void onAuth(int result) {
            // Only result 1 leads to the permission request; any other result does nothing.
            if (result == 1) {
                requestPermission();
            }
        }
    };

    /**
     * Trace: demo loads demo data and connects at once. For bt with an auth mismatch, the first
     * press shows the dialog, clears isShowPer and returns without connecting. Every later press
     * skips the check and connects. When auth matches, permissions are requested but the connect
     * goes ahead without waiting for the answer.
     */
    private void connDev(EConnType eConnType) {
        if (conn_state) {
            Log.e(TAG, "sonar connDev conn_state==true ...");
            return;
        }
        if (eConnType == EConnType.demo) {
            FishService.getOb().setDemoData();
        } else {
            if (isShowPer) {
                if (isShowAuth(true)) {
                    isShowPer = false;
                    return;
                }
            }
        }
        // The flag is set before onConnect, so repeated taps are dropped until a notice or dialog
        // callback clears it.
        conn_state = true;
        mProgressView.setVisibility(View.VISIBLE);
        ConfigInfo.eConnType = eConnType;
        FishService.getOb().onConnect(ConfigInfo.eConnType);
    }

    //此处跳转到系统wifi设置界面
    private void gotoWiFiSetting() {
        // Settings start from ContextUtil's current activity, not necessarily this one.
        Activity mActivity = ContextUtil.getCurrentActivity();
        mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * This activity is not finished, so it stays underneath MainActivity. Notices are unregistered
     * here, and onResume registers them again on return.
     */
    private void goMainActivity() {
        closeDialog();
        unRegister();
        Log.i(TAG, "sonar goMainActivity...");
        ConfigInfo.eConnState = EConnState.connect;
        Intent intent = new Intent();
        intent.setClass(ProductActivity.this, MainActivity.class);
        startActivity(intent);
        conn_state = false;
    }


    /**
     * Static, so it removes both registrations by key without needing an instance.
     */
    public static void unRegister() {
        UINotice.getOb().unRegister("conn_dev");
        UINotice.getOb().unRegister("fd_conn_dev_id");
    }


    /**
     * Dismisses the master setting, permission and net-open dialogs. The authorization and net
     * setting dialogs are not touched here.
     */
    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
        }

        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
    }

    UINotice.IUINotice iNotice = new UINotice.IUINotice() {

        @Override
        public void onNotice(String type, long id, double count, String backName) {

        }

        @Override
        public void onNotice(String type, Object obj) {

        }

        @Override
        public void onNotice(String type, int errno) {
            // Only "conn_dev" is handled. "fd_conn_dev_id" notices reach this method too but
            // change nothing except conn_state.
            if (type.equals("conn_dev")) {
                if (errno == -1) {//需要开启wifi
                    openNetDialog();
                } else if (errno == 0) {//敷网大师
                    if (mDialog != null && mDialog.isShowing()) {
                        return;
                    }
                    mDialog = new MasterSettingDialog(ProductActivity.this, 0);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.showDialog();
                    mProgressView.setVisibility(View.INVISIBLE);
                } else if (errno == 1) {//联网成功
                    // In wifi_UDP mode the current SSID is saved as default_wifi before the main
                    // screen opens.
                    if (ConfigInfo.eConnType == EConnType.wifi_UDP) {
                        WifiMg pWifiClient = WifiMg.getOb();
                        String ssid = pWifiClient.getConnectWifiSsid();
                        SharePreference.getOb().setStringConfig("default_wifi", ssid);
                        Log.i(TAG, "sonar save wifi ssid=" + ssid);
                    }
                    goMainActivity();
                } else if (errno == -2 || errno == 2) {
                    // The state is marked disconnected first. If receiveShipInfo still succeeds,
                    // goMainActivity sets it back to connected and opens the main screen;
                    // otherwise the network dialog is shown.
                    ConfigInfo.eConnState = EConnState.disconnect;
                    boolean res = FishService.getOb().receiveShipInfo();
                    if (res) {
                        goMainActivity();
                    } else {
                        openNetDialog();
                    }
                } else if (errno == 3) {
                    mProgressView.setVisibility(View.GONE);
                }
            }
            // Every notice clears the in-flight flag, whatever its type or errno, so another
            // connect can be started.
            conn_state = false;
        }
    };


    /**
     * At most one network dialog shows at a time. The progress view is hidden first. The message
     * joins two strings with a comma, and the buttons read bt plus setting, and exit.
     */
    private void openNetDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            return;
        }
        mProgressView.setVisibility(View.GONE);
        mConfirmDialog = new NetOpenDialog(ProductActivity.this);
        SharePreference.getOb().getIntConfig("conn_type_key", 1);
        String txt = LanguageMg.getOb().getString(R.string.default_conn_bt) + "," + LanguageMg.getOb().getString(R.string.conn_out_time);
        mConfirmDialog.setOkText(LanguageMg.getOb().getString(R.string.bt) + LanguageMg.getOb().getString(R.string.setting));
        mConfirmDialog.setCancelText(LanguageMg.getOb().getString(R.string.exit));
        mConfirmDialog.showDialog(txt, iConfirmDialog);
        mConfirmDialog.setCanceledOnTouchOutside(false);
    }

    //dialog回调
    NetOpenDialog.IConfirmDialog iConfirmDialog = new NetOpenDialog.IConfirmDialog() {

        // Confirming persists bt as the connection type, stops the service, and opens the net
        // settings dialog.
        @Override
        public void onConfirm() {
            conn_state = false;
            ConfigInfo.eConnType = EConnType.bt;
            SharePreference.getOb().setIntConfig("conn_type_key", EConnType.bt.getValue());
            FishService.getOb().exit();
            showNetSettingDailog(2);
        }

        @Override
        public void onCancel() {
            // Cancel and close both stop the service and allow another connect attempt.
            conn_state = false;
            FishService.getOb().exit();
        }

        @Override
        public void onClose() {
            conn_state = false;
            FishService.getOb().exit();
        }
    };


    /**
     * The dialog has no Cancel button and a null callback. On a 1080x1920 screen it is 930x480.
     */
    private void showPermissionDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        mPermissionDialog = new ConfirmDialog(ProductActivity.this);
        mPermissionDialog.hideCancel();
        mPermissionDialog.showDialog(LanguageMg.getOb().getString(R.string.permisson_hint), null, ContextUtil.getWidth() - 150, ContextUtil.getHeight() / 4);
    }

    /**
     * Acts as a toggle: if the settings dialog is already showing, it is cancelled and no new one
     * is opened.
     */
    private void showNetSettingDailog(int type) {
        if (mNetSettingDialog != null && mNetSettingDialog.isShowing()) {
            mNetSettingDialog.cancel();
            return;
        }
        mNetSettingDialog = new NetSettingDialog(ContextUtil.getCurrentActivity(), type);
        mNetSettingDialog.showDialog();
    }

}
