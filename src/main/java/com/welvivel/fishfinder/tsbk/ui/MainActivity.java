/*
 * Hosts the sonar view and, in sonar_map mode, the map view on one root layout, and switches
 * between them when either layout asks. Both layouts share one IWindowEvent. A view-change request
 * flips the global ConfigInfo.mBigView and posts a delayed UI message. Its handler unloads both
 * layouts, reloads the sonar view, and adds the map view when the mode is sonar_map. Back and Home
 * open an exit confirmation. Confirming it, or an exit request from a layout, runs onExit, which
 * tears down the layouts and the app-wide managers and then finishes.
 */
package com.welvivel.fishfinder.tsbk.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.MapSourceDialog;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;
import com.welvivel.fishfinder.tsbk.view.IWindowEvent;
import com.welvivel.fishfinder.tsbk.view.map.MapLayout;
import com.welvivel.fishfinder.tsbk.view.sonar.SonarLayout;

public class MainActivity extends Activity implements View.OnTouchListener {
    private static final String TAG = "MainActivity";
    private RelativeLayout mRootLayout;
    private ConfirmDialog mConfirmDialog;
    private MapSourceDialog mMapSourceDialog;


    private SonarLayout mSonarLayout;
    private MapLayout mMapLayout;

    /**
     * Callback shared by both layouts. onViewChang ignores the type it receives and always toggles
     * the mode through changeModel; onExitApp runs the full shutdown.
     */
    IWindowEvent viewChangeEvent = new IWindowEvent() {
        @Override
        public void onViewChang(EViewType nBigModel) {
            changeModel();
        }

        @Override
        public void onExitApp() {
            onExit();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Build.VERSION.SDK is a string, so it is parsed. The catch stops a parse failure from
        // aborting onCreate; in that case hardware acceleration is simply not requested.
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//开启硬件加速
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main_c);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // The saved map style is read into the global config before either layout is built; it
        // defaults to 0 when never stored.
        ConfigInfo.nMapModel = SharePreference.getOb().getIntConfig("map_style", 0);
        DB.getInstance().initDB();
        // The current activity is also set again in onResume, so ContextUtil points back here
        // after another activity has been in front.
        ContextUtil.setCurrentActivity(this);
        // Both layouts load into the same root. The sonar view is updated right away, but the map
        // view is updated only when the mode is already sonar_map.
        mSonarLayout = new SonarLayout();
        mSonarLayout.loadView(mRootLayout);
        mSonarLayout.onUpdateView();
        mSonarLayout.setViewChangeEvent(viewChangeEvent);
        mMapLayout = new MapLayout();
        mMapLayout.loadView(mRootLayout);
        mMapLayout.setViewChangeEvent(viewChangeEvent);
        if (ConfigInfo.mBigView == EViewType.sonar_map) {
            addMapView();
        }
        WXShareTools.getOb().regToWx();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "sonar onStart ...");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "sonar onRestart ......");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContextUtil.setCurrentActivity(this);
        Log.d(TAG, "sonar onResume ......");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "sonar onPause ...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "sonar onStop ......");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSonarLayout.unload();
        mMapLayout.unload();
        Log.d(TAG, "sonar onDestroy ......");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed by returning true, so the activity stays open; leaving
        // requires confirming the dialog, whose onConfirm calls onExit.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            String message = LanguageMg.getOb().getResources().getString(R.string.exit_app);
            showExitDialog(message, false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Either dialog may still be null if it was never shown.
     */
    private void closeDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
        if (mMapSourceDialog != null) {
            mMapSourceDialog.dismiss();
        }
    }

    /**
     * Shows the map source dialog at most once at a time; the hint flag is written before showing
     * so UI_MSG_TO_SONAR_VIEW no longer schedules it. Portrait 1080x1920 gives 810x640, landscape
     * 1920x1080 gives 960x540.
     */
    private void showMapSource() {
        if (mMapSourceDialog != null && mMapSourceDialog.isShowing()) {
            return;
        }
        SharePreference.getOb().setIntConfig("map_source_hint", 1);
        mMapSourceDialog = new MapSourceDialog(MainActivity.this);
        mMapSourceDialog.setCanceledOnTouchOutside(false);
        int w = ContextUtil.getWidth() * 3 / 4;
        int h = ContextUtil.getHeight() / 3;
        if (ContextUtil.getWidth() > ContextUtil.getHeight()) {
            w = ContextUtil.getWidth() / 2;
            h = ContextUtil.getHeight() / 2;
        }
        mMapSourceDialog.showDialog(w, h);
    }

    /**
     * UI_MSG_TO_SONAR_VIEW rebuilds the views after a mode change; in sonar_map mode
     * UI_MSG_SHOW_MAP_SOURCE is posted 500 ms later to show the map source hint, but only while the
     * hint flag is still 0.
     */
    HandlerMg.IMsgCall uiCall = new HandlerMg.IMsgCall() {
        @Override
        public void onCall(int msgID) {
            switch (msgID) {
                // Both layouts are unloaded before the sonar view is rebuilt, so neither keeps a
                // stale view when the mode changes.
                case HandlerMg.UI_MSG_TO_SONAR_VIEW:
                    deleteBigView();
                    addSonarView();
                    if (ConfigInfo.mBigView == EViewType.sonar_map) {
                        addMapView();
                        int m_hint = SharePreference.getOb().getIntConfig("map_source_hint", 0);
                        if (m_hint == 0) {
                            HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_SHOW_MAP_SOURCE, 500, uiCall);
                        }
                    } else {
                        // Outside sonar_map, the map layout only gets onShowViewBtn(0), the
                        // counterpart of the 1 that addMapView passes.
                        mMapLayout.onShowViewBtn(0);
                    }
                    break;
                case HandlerMg.UI_MSG_SHOW_MAP_SOURCE:
                    showMapSource();
                    break;
            }
        }

        @Override
        public void onCall(int i, Object o) {

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mSonarLayout != null) {
            // Any touch resets the static SonarLayout.nClickCount to 10. Returning false lets the
            // touch continue to other handlers.
            SonarLayout.nClickCount = 10;
        }
        return false;
    }

    /**
     * Flips the global mode between sonar and sonar_map, then posts UI_MSG_TO_SONAR_VIEW with a
     * 100 ms delay so the views are rebuilt through uiCall.
     */
    private void changeModel() {
        // Trace: sonar becomes sonar_map, and any other value, including sonar_map, becomes sonar.
        EViewType eNewModel = EViewType.sonar;
        if (ConfigInfo.mBigView == EViewType.sonar) {
            if (ConfigInfo.mBigView == EViewType.sonar_map) {
                return;
            }
            eNewModel = EViewType.sonar_map;
        } else {
            if (ConfigInfo.mBigView == EViewType.sonar) {
                return;
            }
            eNewModel = EViewType.sonar;
        }
        // The global mode changes immediately, but the views are rebuilt only when the 100 ms
        // message reaches uiCall.
        ConfigInfo.mBigView = eNewModel;
        HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_TO_SONAR_VIEW, 100, uiCall);
    }

    private void deleteBigView() {
        Log.i(TAG, "sonar delete sonar ...");
        mSonarLayout.unload();
        mMapLayout.unload();
    }

    private void addSonarView() {
        mSonarLayout.onUpdateView();
    }

    private void addMapView() {
        mMapLayout.onUpdateView();
        mMapLayout.onShowViewBtn(1);
    }

    /**
     * At most one confirmation shows at a time. isConn true hides Cancel. Portrait 1080x1920 gives
     * 648x384, and landscape 1920x1080 gives 768x432.
     */
    private void showExitDialog(String message, boolean isConn) {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            return;
        }
        mConfirmDialog = new ConfirmDialog(MainActivity.this);
        int w = ContextUtil.getWidth();
        int h = ContextUtil.getHeight();
        if (isConn) {
            mConfirmDialog.hideCancel();
        }
        if (w < h) {
            mConfirmDialog.showDialog(message, iConfirmDialog, w * 3 / 5, h / 5);
        } else {
            mConfirmDialog.showDialog(message, iConfirmDialog, (int) (w / 2.5), (int) (h / 2.5));
        }
    }

    /**
     * Dialogs are closed and both layouts unloaded before the shared managers shut down. The null
     * checks let this run even if a layout was never created.
     */
    private void onExit() {
        closeDialog();
        if (mSonarLayout != null) {
            mSonarLayout.unload();
        }
        if (mMapLayout != null) {
            mMapLayout.unload();
        }
        MapManager.getOb().onExit();
        FishService.getOb().exit();
        LanguageMg.getOb().onDestory();
        UINotice.getOb().onExit();
        DB.getInstance().onExitDB();
        WXShareTools.getOb().onExitWx();
        // finish only schedules destruction, so the next line still runs and leaves the static
        // mode at sonar for the next session.
        finish();
        ConfigInfo.mBigView = EViewType.sonar;
    }


    //dialog回调
    ConfirmDialog.IConfirmDialog iConfirmDialog = new ConfirmDialog.IConfirmDialog() {

        @Override
        public void onConfirm() {
            onExit();
        }

        // Cancelling leaves the app running and changes no state.
        @Override
        public void onCancel() {

        }
    };

}
