/*
 * Checks the main screen's exit through the back key and its confirm dialog. On exit, the service
 * stops, the connection drops, the map loses its location, the database closes, and a later share
 * reply sends nothing. Two more tests exit right after a map pan and from the Google map source.
 * They check that no main-looper task is left and that no GPS listener remains. The exit helper
 * performs the back key press and the OK click these tests need.
 */
package com.welvivel.fishfinder.tsbk.ui;

import static com.welvivel.fishfinder.Steps.demo;
import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.bd;
import static com.welvivel.fishfinder.tsbk.view.map.MapLayoutTest.sonarMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.map.google.GoogleMapManager;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityExitTest {
    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void exitDialogShutsServiceMapDatabaseAndShareDown() {
        Activity main = demo();
        // Gives the demo time to start the service, the location and the database before they are
        // checked.
        idle(500);
        assertTrue(FishService.getOb().bAppRuning);
        assertNotNull(MapManager.getOb().getCurrentLoc());
        assertTrue(DB.getInstance().getDB().isOpen());

        // A back key press doesn't leave at once; it shows the exit dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_app), ((TextView) exit.findViewById(R.id.dialog_text)).getText().toString());
        exit.findViewById(R.id.btn_ok).performClick();

        assertTrue(main.isFinishing());
        assertFalse(FishService.getOb().bAppRuning);
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
        assertNull(MapManager.getOb().getCurrentLoc());
        assertFalse(DB.getInstance().getDB().isOpen());
        BaseReq last = WXAPIFactory.getLastReq();
        // A reply arriving after exit must not send a new request, so the last request stays the
        // same object.
        WXShareTools.getOb().sendResp("https://map.baidu.com/?uid=1_1");
        assertSame(last, WXAPIFactory.getLastReq());
    }

    @Test
    public void exitJustAfterAMapMoveLeavesNothingRunning() {
        Activity main = sonarMap();
        // the user pans the map and exits before the geocoder answers
        MapManager.getOb().mMapInfo.bd.mMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(bd(22.6, 114.1), 16));
        exit(main);
        // Runs 3 s of scheduled work, so any delayed task from the pan gets its chance to run.
        idle(3000);
        // Zero means the main looper has nothing scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void exitFromTheGoogleMapStopsItsGpsUpdates() {
        // Map source 1, with fine location granted, makes the demo register a GoogleMapManager
        // location listener, as checked below.
        SharePreference.getOb().setIntConfig("map_source_key", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = demo();
        LocationManager gps = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof GoogleMapManager));
        exit(main);
        // After exit, no listener is left on the location manager.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    private static void exit(Activity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Clicks OK on the exit dialog, the last one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }
}
