/*
 * Follows a boat's heartbeat from a SonarDevice with devType 8 through to the map. The test
 * accepts the start screen's consent, opens devices and checks that the app has set the device
 * type to SHIP and has a location. It then waits until FishService's ship info carries the boat's
 * position, heading, status and satellite count. Finally it changes the boat's latitude and checks
 * that the new value reaches the add-marker dialog on the map.
 */
package com.welvivel.fishfinder.ndk;

import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.standin.SonarDevice;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;
import com.welvivel.fishfinder.tsbk.ui.ProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShipTest {
    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void boatStatusFromHeartbeatReachesTheMap() {
        Activity product = Robolectric.buildActivity(ProductActivity.class).setup().get();
        // The location permissions are granted before the consent dialog, so the location is
        // available once devices opens.
        shadowOf(product.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The consent dialog shows after a delay; 1300 ms brings it up before it is confirmed.
        idle(1300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Takes the intent started by the confirmation off the queue, so the intent awaited below
        // is the one from the devices button.
        shadowOf(product).getNextStartedActivity();
        SonarDevice boat = new SonarDevice();
        boat.devType = 8;
        boat.on();
        product.findViewById(R.id.devices_btn).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(product).getNextStartedActivity()) != null);
        assertEquals(EDevType.SHIP, ConfigInfo.nDeviceType);
        assertNotNull(MapManager.getOb().getCurrentLoc());
        Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

        ShipInfo ship = FishService.getOb().mShipInfo;
        // The polling waits until a heartbeat has come in on the app threads.
        until(() -> ship.nLat == 22.54321);
        assertEquals(113.94321, ship.nLon, 0);
        assertEquals(90, ship.nCompass, 0);
        assertEquals(3, ship.nStatus);
        assertEquals(8, ship.nSatellitesVisible);
        // Only the next heartbeat carries the new latitude, so the test waits for it.
        boat.lat = 22.6;
        until(() -> ship.nLat == 22.6);

        main.findViewById(R.id.model_btn).performClick();
        // Lets the view switch finish before the add-marker button is used.
        idle(700);
        main.findViewById(R.id.add_marker_btn).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("纬度:22.6°", ((TextView) add.findViewById(R.id.lon_text)).getText().toString());
        assertEquals("经度:113.94321°", ((TextView) add.findViewById(R.id.lat_text)).getText().toString());
    }
}
