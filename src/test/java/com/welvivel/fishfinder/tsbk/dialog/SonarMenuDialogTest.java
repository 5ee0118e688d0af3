/*
 * Checks the sonar settings menu opened by the main screen's setting button. It tests that choices
 * survive closing and reopening, that a slave sonar locks auto depth and frequency, that a
 * language pick rewrites the texts, and that restoring defaults resets the engine and the
 * language. Tests act through clicks and touch drags on the seek bars, then read drawable resource
 * ids, texts and engine values through NDK. The open helper always waits 100 ms, so the dialog it
 * reads is the one the click showed.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.demo;
import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.standin.SonarDevice;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;
import com.welvivel.fishfinder.tsbk.ui.ProductActivity;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SonarMenuDialogTest {
    @Before
    public void setUp() {
        // Resets app state so each test begins as a first start, in Chinese and with default
        // settings.
        AppReset.fresh();
    }

    @Test
    public void settingsChosenInThePagesAreKeptWhenTheMenuIsReopened() {
        MainActivity main = demo();
        Dialog menu = open(main);
        // Toggled before leaving the first page; after reopening, its image must be the on
        // drawable.
        menu.findViewById(R.id.depth_cursor_btn).performClick();
        menu.findViewById(R.id.setting_tag).performClick();
        menu.findViewById(R.id.fish_alarm_s).performClick();
        View bar = menu.findViewById(R.id.depth_alarm_seekbar);
        // A down at x 0, then a move and an up at the bar's full width, y 5, drags across the
        // whole bar; after reopening, the bar reads 30.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : bar.getWidth(), 5, 0));
        }
        menu.findViewById(R.id.advanced_tag).performClick();
        menu.findViewById(R.id.gray_txt).performClick();
        // Closing must hide the menu, so the values read next come from a fresh open.
        menu.findViewById(R.id.close_btn).performClick();
        assertFalse(menu.isShowing());

        menu = open(main);
        // Compares the resource id the shadow drawable was created from, since the images
        // themselves can't be compared.
        assertEquals(R.drawable.on, shadowOf(((ImageButton) menu.findViewById(R.id.depth_cursor_btn)).getDrawable()).getCreatedFromResId());
        menu.findViewById(R.id.setting_tag).performClick();
        assertEquals(R.drawable.fish_switch_blue, bg(menu, R.id.fish_alarm_s));
        assertEquals(30, ((PSeekBar) menu.findViewById(R.id.depth_alarm_seekbar)).getProgress());
        menu.findViewById(R.id.advanced_tag).performClick();
        assertEquals(R.drawable.fish_switch_blue, bg(menu, R.id.gray_txt));
        assertEquals(R.drawable.fish_switch_gray, bg(menu, R.id.white_txt));
    }

    @Test
    public void aSlaveBoatSonarKeepsAutoDepthAndFrequencyLocked() {
        // Both consent flags are set to 1, so the start screen goes to the device search without
        // asking for consent.
        SharePreference.getOb().setIntConfig("auth_user", 1);
        SharePreference.getOb().setIntConfig("auth_user_show", 1);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class).setup().get();
        shadowOf(product.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SonarDevice sonar = new SonarDevice();
        sonar.master = 0;
        sonar.devType = 8;
        sonar.on();
        product.findViewById(R.id.devices_btn).performClick();
        // Waits for the master setting dialog, which the search shows for this device, before
        // picking slave.
        until(() -> ShadowDialog.getLatestDialog() instanceof MasterSettingDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.slave_btn).performClick();
        // The main screen is built from the intent the start screen launched, so it runs with the
        // slave connection.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(product).getNextStartedActivity()).setup().get();

        Dialog menu = open(main);
        assertFalse(menu.findViewById(R.id.auto_depth_btn).isEnabled());
        menu.findViewById(R.id.setting_tag).performClick();
        View bar = menu.findViewById(R.id.frequency_model);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A full-width drag on the frequency bar. The engine's frequency mode must still read
            // 1 afterwards, so the drag left it unchanged.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : bar.getWidth(), 5, 0));
        }
        assertEquals(1, NDK.getFrequencyWorkMode());
    }

    @Test
    public void pickingALanguageSwitchesTheTexts() {
        MainActivity main = demo();
        Dialog menu = open(main);
        menu.findViewById(R.id.advanced_tag).performClick();
        assertEquals("中文", text(menu, R.id.lan_txt)); // a first start speaks Chinese
        assertEquals("语言", text(menu, R.id.lan_hint));
        // One step back from Chinese lands on English.
        menu.findViewById(R.id.lan_pre_btn).performClick();
        assertEquals("English", text(menu, R.id.lan_txt));
        assertEquals("Language", text(menu, R.id.lan_hint));
        assertEquals("Sonar", text(menu, R.id.sonar_tag));
        // Engine option 18 follows the language: it reads 0 here for English, and 1 in the restore
        // test once the language is Chinese again.
        assertEquals(0, NDK.menuOption(2, 18, 0));
        menu.findViewById(R.id.setting_tag).performClick();
        assertEquals("Chart speed", text(menu, R.id.refresh_hint));
        menu.findViewById(R.id.close_btn).performClick();
        // A reopened menu is still in English, so the pick is kept.
        assertEquals("Settings", text(open(main), R.id.setting_tag));
    }

    @Test
    public void restoreDefaultsResetsTheEngineAndTheLanguageToChinese() {
        // language_key 0 before the screen starts gives English texts, as the confirm text below
        // shows, so the restore to Chinese has something to change.
        SharePreference.getOb().setIntConfig("language_key", 0);
        // Moves engine option 15 away from 0, the value the restore must give back.
        NDK.menuOption(4, 15, 2);
        MainActivity main = demo();
        Dialog menu = open(main);
        menu.findViewById(R.id.advanced_tag).performClick();
        menu.findViewById(R.id.restore_defalut).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog replaces the menu, which is no longer showing.
        assertFalse(menu.isShowing());
        assertEquals("Restore defaults", text(confirm, R.id.dialog_text));
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, NDK.menuOption(2, 15, 0));
        assertEquals(1, NDK.menuOption(2, 18, 0));
        // After the restore, language_key is 1 and the strings resolve to Chinese.
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
        assertEquals("确定", LanguageMg.getOb().getString(R.string.ok));
        // The main screen finishes after a restore.
        assertTrue(main.isFinishing());
    }

    private static int bg(Dialog d, int id) {
        // Resource id of the background drawable, which tells whether a switch shows blue or gray.
        return shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Dialog open(MainActivity main) {
        main.findViewById(R.id.setting_btn).performClick();
        // Lets the work the click posted run before the last dialog is read.
        idle(100);
        return ShadowDialog.getLatestDialog();
    }
}
