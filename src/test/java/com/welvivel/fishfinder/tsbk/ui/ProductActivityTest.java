package com.welvivel.fishfinder.tsbk.ui;

import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.Steps.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.AlarmService;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.standin.SonarDevice;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.NetOpenDialog;
import com.welvivel.fishfinder.tsbk.dialog.NetSettingDialog;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    /**
     * Coarse then fine, the order the consent request must use.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void consentStoresVersionAsksLocationAndRefusalShowsHint() {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
        // The consent dialog appears after a delay; 1300 ms covers it.
        idle(1300);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AuthorizationDialog && consent.isShowing());

        consent.findViewById(R.id.ok_btn).performClick();
        assertEquals(1, SharePreference.getOb().getIntConfig("auth_user", 0));
        // Accepting stores auth_user as 1 and asks for both location permissions in this order.
        assertArrayEquals(LOCATION, shadowOf(p).getLastRequestedPermission().requestedPermissions);

        // With fine location denied and coarse granted, the permission hint shows.
        p.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof ConfirmDialog && hint.isShowing());
        assertEquals(LanguageMg.getOb().getString(R.string.permisson_hint), text(hint, R.id.dialog_text));
    }

    @Test
    public void consentOncePerVersionAndSecondBtTapConnectsWithout() {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
        idle(1300);
        // The first consent dialog is closed without agreeing.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();

        p.findViewById(R.id.devices_btn).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof AuthorizationDialog && consent.isShowing());
        // With consent still missing, the devices button shows the dialog again and connects
        // nothing.
        assertEquals(EConnState.disconnect, ConfigInfo.eConnState);
        consent.findViewById(R.id.close_btn).performClick();

        p.findViewById(R.id.devices_btn).performClick();
        // The second tap starts a Bluetooth connection without asking again.
        assertEquals(EConnState.connecting, ConfigInfo.eConnState);
        assertEquals(EConnType.bt, ConfigInfo.eConnType);

        Robolectric.buildActivity(ProductActivity.class).setup();
        idle(1300);
        // A new start screen shows no consent dialog, since consent was already asked once.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fishFindingConnectsToSavedSonarAndOpensMain() {
        // The saved address matches the second device below, so the search must pick that one over
        // the first.
        SharePreference.getOb().setStringConfig("bt_mac_key", "00:11:22:33:44:55");
        ProductActivity p = agreed();
        SonarDevice other = new SonarDevice();
        other.master = 0;
        other.on();
        new SonarDevice("Sonar", "00:11:22:33:44:55").on();
        p.findViewById(R.id.devices_btn).performClick();

        Intent[] next = {null};
        until(() -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(1, ConfigInfo.isMasterDevice);
        // The connected sonar's master flag and serial end up in ConfigInfo, and the main screen
        // starts.
        assertEquals("SN000001", ConfigInfo.sDeviceSn);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void connectedSonarsColumnsGiveReadoutsPictureAndShallowAlarm() {
        SonarDevice sonar = new SonarDevice();
        sonar.bottom = 7.5;
        sonar.temperature = 19.5;
        // A battery of 4 reads as 40%, and a bottom of 7.5 as 7.5M.
        sonar.battery = 4;
        ProductActivity p = agreed();
        sonar.on();
        p.findViewById(R.id.devices_btn).performClick();
        Intent[] next = {null};
        until(() -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

        until(() -> text(main, R.id.voltage_txt_b).equals("40%") && text(main, R.id.depth_txt).equals("7.5M"));
        assertEquals("19.5℃", text(main, R.id.temp_txt));
        // A 7.5 m bottom gives a ruler lower bound of 10.
        assertEquals(10, FishService.getOb().mRulerInfo.lower);
        assertEquals(EConnState.connect, ConfigInfo.eConnState); // no "no sonar data"
        // Read from the sonar view's bitmap field, so the picture is checked without drawing it.
        Bitmap picture = ReflectionHelpers.getField(((ViewGroup) main.findViewById(R.id.sonar_view)).getChildAt(0), "mBitmap");
        // The picture's bottom-right pixel is not white.
        assertNotEquals(Color.WHITE, picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));

        sonar.bottom = 4;
        // The bottom moves to 4 and engine option 11 is set to 5, after which the shallow alarm
        // shows.
        NDK.menuOption(4, 11, 5);
        TextView hint = main.findViewById(R.id.alarm_msg_hint);
        until(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("浅水", hint.getText().toString());
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(AlarmService.getOb(), "m_soundPool"));
        // The sound played is the depth alarm resource.
        assertTrue(pool.wasResourcePlayed(R.raw.depth_alarm));
    }

    @Test
    public void sonarLackingItsServiceIsLetGoAndFoundAgain() {
        ProductActivity p = agreed();
        SonarDevice sonar = new SonarDevice();
        sonar.on();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sonar.address);
        // On connect, the device offers only a random service, then reports the connection on the
        // main looper.
        shadowOf(device).setGattConnectionInterceptor(gatt -> { // it answers, but offers another service
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(sonar.address));
        });
        p.findViewById(R.id.devices_btn).performClick();

        // More than one Gatt shows the first was let go and the sonar was connected again.
        until(() -> shadowOf(device).getBluetoothGatts().size() > 1);
    }

    @Test
    public void connectFailedDialogSwitchesToDeviceListOrStops() {
        ProductActivity p = agreed();
        // Each pass tries a connection with no sonar switched on, then clicks one of the three
        // buttons.
        for (int button : new int[]{R.id.close_btn, R.id.cancel_btn, R.id.ok_btn}) {
            p.findViewById(R.id.devices_btn).performClick();
            // After 10.5 s with no sonar, the failed dialog shows while a scan is still
            // registered.
            idle(10500);
            Dialog failed = ShadowDialog.getLatestDialog();
            assertTrue(failed instanceof NetOpenDialog && failed.isShowing());
            assertFalse(scans().isEmpty());
            failed.findViewById(button).performClick();
            if (button != R.id.ok_btn) {
                // Close and cancel stop the scan; ok leads to the device list instead.
                assertTrue(scans().isEmpty());
            }
        }
        // After ok, the network setting dialog shows and Bluetooth is stored as the connection
        // type.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetSettingDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(EConnType.bt.getValue(), SharePreference.getOb().getIntConfig("conn_type_key", 0));
    }

    @Test
    public void connectingProgressStepsOnceEvery400ms() {
        ProductActivity p = agreed();
        p.findViewById(R.id.devices_btn).performClick();
        View progress = p.findViewById(R.id.conn_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        progress.draw(canvas); // drawn, then drawn again as the screen redraws
        progress.draw(canvas);
        idle(400);
        // Two draws before 400 ms pass must still step only once, so the index is 1, not 2.
        assertEquals(1, (int) ReflectionHelpers.getField(progress, "nRedIndex"));
    }

    /** The start screen with the consent agreed and the location allowed. */
    private static ProductActivity agreed() {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
        shadowOf(p.getApplication()).grantPermissions(LOCATION);
        idle(1300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Takes the activity started by the consent, so a later wait on getNextStartedActivity
        // sees only activities the test itself started.
        shadowOf(p).getNextStartedActivity();
        return p;
    }

    private static java.util.Collection<?> scans() {
        // Scan callbacks registered with the adapter's LE scanner; the collection is empty when no
        // scan runs.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
