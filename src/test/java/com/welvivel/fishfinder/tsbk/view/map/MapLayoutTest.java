/*
 * Checks the map half of the main screen reached from the demo start. The tests cover the split
 * itself, the map-source choice that needs a restart, the Baidu map's centre, zoom and satellite
 * style, and the centre and zoom kept across a restart. sonarMap, fix and restart are shared
 * steps; restart resets app state and opens the split screen again, as a new process would. Tests
 * report a GPS position before sonarMap, so one exists when the map opens.
 */
package com.welvivel.fishfinder.tsbk.view.map;

import static com.welvivel.fishfinder.Steps.demo;
import static com.welvivel.fishfinder.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.android.gms.maps.model.CameraPosition;
import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.BaiduMapInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.MapSourceDialog;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapLayoutTest {
    @Before
    public void setUp() {
        AppReset.fresh();
        // Granted before each test so that positions sent by fix are not blocked by a missing
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The demo start's main screen, split into sonar and map by its mode button. */
    public static MainActivity sonarMap() {
        MainActivity main = demo();
        main.findViewById(R.id.model_btn).performClick();
        idle(700);
        return main;
    }

    /** The phone's GPS reports a fix. */
    public static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        gps().simulateLocation(l);
    }

    private static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The app starts again, as a new process. */
    private static void restart() {
        AppReset.fresh();
        sonarMap();
    }

    @Test
    public void modeButtonSplitsScreenAndAnotherSourceAsksToRestart() {
        fix(-33.8688, 151.2093);
        MainActivity main = sonarMap();
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_view).getVisibility());
        assertTrue(MapManager.getOb().mMapInfo.bd.mView.isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_marker_btn).getVisibility());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof MapSourceDialog && hint.isShowing());

        // Picking Google and confirming saves the new source but does not switch the live map; the
        // app asks for a restart instead, and the OK on that dialog finishes the activity.
        hint.findViewById(R.id.google_map_cb).performClick();
        hint.findViewById(R.id.btn_ok).performClick();
        Dialog restart = ShadowDialog.getLatestDialog();
        assertEquals("地图源已保存，请重启应用", ((TextView) restart.findViewById(R.id.dialog_text)).getText().toString());
        restart.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());

        // The GPS position is reported again after restart, and the Google camera must equal the
        // raw GPS values to 1e-9 degrees, unlike the Baidu map, which the tests compare through
        // bd.
        restart();
        fix(-33.8688, 151.2093);
        idle(100);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MapSourceDialog).count());
        assertTrue(MapManager.getOb().mMapInfo.gl.mView.isShown());
        CameraPosition camera = MapManager.getOb().mMapInfo.gl.mMap.getCameraPosition();
        assertEquals(-33.8688, camera.target.latitude, 1e-9);
        assertEquals(151.2093, camera.target.longitude, 1e-9);
    }

    @Test
    public void baiduMapShowsThePhoneAndTurnsSatellite() {
        fix(22.5431, 114.0579);
        MainActivity main = sonarMap();
        assertShows(bd(22.5431, 114.0579), 16);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, MapManager.getOb().mMapInfo.bd.mMap.getMapType());

        main.findViewById(R.id.map_menu_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_satellite_cb).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, MapManager.getOb().mMapInfo.bd.mMap.getMapType());
    }

    @Test
    public void centreAndZoomComeBackAfterRestart() {
        fix(22.5431, 114.0579);
        MainActivity main = sonarMap();
        // the user zooms in
        MapManager.getOb().mMapInfo.bd.mMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(bd(22.5431, 114.0579), 18));
        idle(100);
        // Back and then OK leave the app through its exit dialog; clearing the last known GPS
        // location means the restored centre and zoom 18 cannot come from a new GPS position.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);

        restart();
        assertShows(bd(22.5431, 114.0579), 18);
    }

    /** The GPS point in Baidu's coordinates. */
    public static LatLng bd(double lat, double lon) {
        // Tests compare the Baidu map against this converted point rather than the raw GPS
        // position.
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
    }

    /** The Baidu map's centre is p, at the zoom level. */
    private static void assertShows(LatLng p, int zoom) {
        BaiduMapInfo bd = MapManager.getOb().mMapInfo.bd;
        View surface = bd.mView.getChildAt(0);
        Point c = bd.mMap.getProjection().toScreenLocation(p);
        // The east point is offset by the longitude that 100 pixels span when 360 degrees cover
        // 256 * 2^zoom pixels; at zoom 16 that is 36000 / 16777216, about 0.00215 degrees, so a
        // 100 pixel gap from the centre confirms the zoom level.
        Point east = bd.mMap.getProjection().toScreenLocation(new LatLng(p.latitude, p.longitude + 100 * 360 / (256 * Math.pow(2, zoom))));
        // Each check allows one pixel for rounding, and the centre is measured against the size of
        // the map view's first child.
        assertEquals(surface.getWidth() / 2.0, c.x, 1);
        assertEquals(surface.getHeight() / 2.0, c.y, 1);
        assertEquals(100, east.x - c.x, 1);
    }
}
