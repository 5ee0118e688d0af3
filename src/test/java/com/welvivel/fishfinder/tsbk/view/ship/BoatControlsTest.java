/*
 * Exercises the boat-control views and the general menu on their own, outside any app screen.
 * setUp gives each test a fresh bare activity as the current one, marks the device as the master
 * ship and keeps the service's ShipInfo in ship so tests can set or read it. lay sizes a detached
 * view, drag feeds it a press, one move and a release, and draw renders it for pixel checks.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import static com.welvivel.fishfinder.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.net.NetMg;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoatControlsTest {
    private Activity act;
    private ShipInfo ship;

    @Before
    public void setUp() {
        AppReset.fresh();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        ContextUtil.setCurrentActivity(act);
        ConfigInfo.nDeviceType = EDevType.SHIP;
        ConfigInfo.isMasterDevice = 1;
        ship = FishService.getOb().mShipInfo;
        ship.isOperShipByNOGps = 1; // the user chose to steer without the boat's GPS
    }

    /**
     * Exact measure specs and a layout at the origin give a detached view its size, so the touch
     * and pixel coordinates in the tests are the view's own.
     */
    private static <V extends View> V lay(V v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /** Presses at (x, y), moves by (dx, dy) and lets go. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        // The three events share one timestamp, so any timing effects come only from idle calls
        // between gestures.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Bitmap draw(View v) {
        // The view must be laid out first, since createBitmap throws on a width or height of 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void speedButtonStepsSpeedUpAndDown() {
        SpeedButtonView speed = lay(new SpeedButtonView(act), 120, 300); // knob centre (60, 180)
        drag(speed, 60, 180, 0, -50);
        assertEquals(1, ship.nSpeed);
        assertEquals(16, ship.nDirection);
        // From speed 1, the three upward drags reach 2, then 3, then stay at 3, and the downward
        // one ends at 2; idling between drags lets any work posted by the previous gesture run
        // first.
        for (int dy : new int[]{-50, -50, -50, 50}) {
            idle(100);
            drag(speed, 60, 180, 0, dy);
        }
        assertEquals(2, ship.nSpeed); // capped at 3, then one down
    }

    @Test
    public void speedStickAsksToSteerWithoutGpsOnlyWhenTheBoatReportsNone() {
        ship.isOperShipByNOGps = 0;
        NetMg.getOb().start(EConnType.bt); // the link that the engine's answered request is taken off
        SpeedButtonView speed = lay(new SpeedButtonView(act), 120, 300);
        for (int status : new int[]{3, 2}) { // GPS and compass ready; compass only
            // Each round passes a 17-byte frame into the library: eight bytes with the status
            // fourth, two ints and one byte. It then tries the stick; status 3 must leave no
            // dialog, and status 2 must show a ConfirmDialog.
            NDK.heartPkg();
            byte[] frame = ByteBuffer.allocate(17).put(new byte[]{0x5A, 0x02, 1, (byte) status, 0, 0x10, 0, 90})
                    .putInt(2254321).putInt(11394321).put((byte) 8).array();
            NDK.moduleToLib(frame, frame.length, 0);
            idle(100);
            drag(speed, 60, 180, 0, -50);
            idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            // A null latest dialog fails the instanceof test, so the status 3 round also passes
            // when no dialog was ever shown.
            assertEquals(status != 3, d instanceof ConfirmDialog && d.isShowing()); // the no-GPS question
        }
    }

    @Test
    public void directionPadSteersByDragSectorAndStraightensOnRelease() {
        OriButtonView pad = lay(new OriButtonView(act), 300, 300); // knob centre (150, 180)
        drag(pad, 150, 180, -40, 40);
        assertEquals(112, ship.nDirection); // left-backward
        // The release posts the straightening, so the direction returns to 16 only once the looper
        // runs.
        idle(100);
        assertEquals(16, ship.nDirection);
        drag(pad, 150, 180, 40, -40);
        assertEquals(96, ship.nDirection); // right-forward
    }

    @Test
    public void compassDialTurnsWithHeading() {
        OrientationView dial = lay(new OrientationView(act), 300, 300);
        Bitmap north = draw(dial);
        ship.nCompass = 90;
        Bitmap east = draw(dial);
        // With the centre at (150, 150), (150, 100) lies 50 pixels above it and (200, 150) lies 50
        // pixels to the right; a red value under 100 marks the needle, and the two checks swap
        // once the heading is 90.
        assertTrue(Color.red(north.getPixel(150, 100)) < 100); // needle up
        assertTrue(Color.red(north.getPixel(200, 150)) > 100);
        assertTrue(Color.red(east.getPixel(200, 150)) < 100); // needle right
        assertTrue(Color.red(east.getPixel(150, 100)) > 100);
        // The 40 by 20 box above the centre holds 800 pixels, and more than 5 clearly red ones
        // must remain while the needle points east.
        int red = 0;
        for (int x = 130; x < 170; x++) {
            for (int y = 50; y < 70; y++) {
                int c = east.getPixel(x, y);
                if (Color.red(c) - Color.green(c) > 60) red++;
            }
        }
        assertTrue(red > 5); // the N label stays on top
    }

    @Test
    public void attitudeArcFollowsPitchAndRoll() {
        ShipAttitudeView att = lay(new ShipAttitudeView(act), 200, 200); // disc radius 52 at (100, 100)
        // The checked points lie 26 pixels, half the disc radius, below and above the centre. When
        // level, only the lower one is green, and each setValue changes which side the green arc
        // covers, checked on a new drawing each time.
        assertTrue(Color.green(draw(att).getPixel(100, 126)) > 50);
        assertEquals(0, Color.green(draw(att).getPixel(100, 74)));
        att.setValue(0, 26);
        assertTrue(Color.green(draw(att).getPixel(100, 74)) > 50);
        att.setValue(26, 0);
        assertEquals(0, Color.green(draw(att).getPixel(122, 113)));
    }

    @Test
    public void trackIsDrawnOnMapAndClearedOnRequest() {
        MapManager.getOb().initMap();
        TextureMapView map = lay(new TextureMapView(act, new BaiduMapOptions()), 400, 400);
        MapManager.getOb().mMapInfo.bd.mView = map;
        MapManager.getOb().mMapInfo.bd.mMap = map.getMap();
        BDShipTrackView track = lay(new BDShipTrackView(act), 400, 400);
        track.updateList(new PLatLon(39.914935, 116.403119));
        track.updateList(new PLatLon(39.914935, 116.43));
        // Longitude 116.415 lies between the two points on one latitude, so its screen position
        // falls on the drawn segment, which must be exactly the orange track colour.
        Point mid = map.getMap().getProjection().toScreenLocation(new LatLng(39.914935, 116.415));
        assertEquals(Color.rgb(243, 152, 0), draw(track).getPixel(mid.x, mid.y));
        ship.bShipTrackClear = true;
        // The draw after setting the flag clears the track and shows the toast; the next draw
        // leaves the point fully transparent.
        draw(track);
        assertEquals(LanguageMg.getOb().getString(R.string.set_up_the_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, draw(track).getPixel(mid.x, mid.y));
    }

    @Test
    public void generalMenuReleasesBaitSwitchesLedAndMapStyle() {
        LinearLayout root = new LinearLayout(act);
        new MenuGeneralView().loadView(act, new ScrollView(act), root, 600, 400);
        View baitA = root.findViewById(R.id.pe_num_a);
        // baitA disables itself once pressed; tapping the B button meanwhile shows the wait toast,
        // and after 5 seconds baitA is enabled again.
        baitA.performClick();
        assertFalse(baitA.isEnabled());
        root.findViewById(R.id.pe_num_b).performClick();
        assertEquals(LanguageMg.getOb().getString(R.string.ship_wait), ShadowToast.getTextOfLatestToast());
        idle(5000);
        assertTrue(baitA.isEnabled());

        View led = root.findViewById(R.id.led_btn);
        led.performClick();
        assertEquals(R.drawable.on, shadowOf(led.getBackground()).getCreatedFromResId());

        // Choosing the satellite style stores 2 under map_style and unchecks the normal box, so
        // the two boxes act as one choice.
        root.findViewById(R.id.map_style_satellite).performClick();
        assertEquals(2, SharePreference.getOb().getIntConfig("map_style", 0));
        assertTrue(((CheckBox) root.findViewById(R.id.map_style_satellite)).isChecked());
        assertFalse(((CheckBox) root.findViewById(R.id.map_style_normal)).isChecked());
    }
}
