/*
 * Tests NetSettingDialog, opened from the product screen's network button. The first test switches
 * on three SonarDevices and saves one MAC as bt_mac_key. It then waits for the list and expects
 * the saved sonar marked as connected and the other marked as paired. Tapping the other row makes
 * it the connected one and saves its MAC. The second test closes the dialog and checks that its
 * scan HandlerThread ends. position() and state() find rows by the MAC text they show.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.HandlerThread;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.standin.SonarDevice;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.ui.ProductActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetSettingDialogTest {
    /**
     * SAVED is stored as the remembered MAC, and OTHER is the sonar the test later taps.
     */
    private static final String SAVED = "00:1A:7D:DA:71:13", OTHER = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void listsFoundSonarsMarksConnectedAndSavesTapped() {
        // Stored before the devices and the screen exist, so the dialog reads it when it first
        // lists.
        SharePreference.getOb().setStringConfig("bt_mac_key", SAVED);
        new SonarDevice("BLU-Sonar", SAVED).on();
        new SonarDevice("TSBK-2", OTHER).on();
        new SonarDevice("Phone", "00:11:22:33:44:66").on();
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
        p.findViewById(R.id.net_setting_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NetSettingDialog && d.isShowing());

        ListView list = d.findViewById(R.id.list_view);
        // Three devices are switched on but two rows are expected, so the one named "Phone" must
        // be left out.
        until(() -> list.getChildCount() == 2);
        String connected = p.getString(R.string.connect);
        assertEquals(connected, state(list, SAVED));
        assertEquals(p.getString(R.string.paired), state(list, OTHER));

        int other = position(list, OTHER);
        list.performItemClick(list.getChildAt(other), other, other);
        // Connecting runs on app threads, so the test polls until the tapped row shows connected.
        until(() -> connected.equals(state(list, OTHER)));
        // Connecting to OTHER moves SAVED back to paired and replaces the stored MAC.
        assertEquals(p.getString(R.string.paired), state(list, SAVED));
        assertEquals(OTHER, SharePreference.getOb().getStringConfig("bt_mac_key", ""));
    }

    @Test
    public void closingEndsTheScanThread() throws InterruptedException {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
        p.findViewById(R.id.net_setting_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's private scan thread, taken before closing so it can be watched afterwards.
        HandlerThread scan = ReflectionHelpers.getField(d, "mHandlerThread");
        d.findViewById(R.id.close_btn).performClick();
        // Waits at most 2 s; if the thread is still alive after that, the assertion below fails.
        scan.join(2000);
        assertFalse(scan.isAlive());
    }

    private static int position(ListView list, String mac) {
        // Rows are matched by the text of their mac_txt view, not by position in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (mac.equals(((TextView) list.getChildAt(i).findViewById(R.id.mac_txt)).getText().toString())) {
                return i;
            }
        }
        // No row shows this MAC; state() then gets no row to read from.
        return -1;
    }

    private static String state(ListView list, String mac) {
        return ((TextView) list.getChildAt(position(list, mac)).findViewById(R.id.conn_state_txt)).getText().toString();
    }
}
