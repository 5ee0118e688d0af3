/*
 * Drives the main sonar screen reached by the demo start, in landscape, through its buttons,
 * popups and dialogs, and checks two start-up settings. tap clicks a button and lets the looper
 * run 100 ms so that posted updates land before the assertion. assertIcon compares the resource an
 * ImageButton's image was created from.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import static com.welvivel.fishfinder.Steps.demo;
import static com.welvivel.fishfinder.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.dialog.ConfirmDialog;
import com.welvivel.fishfinder.tsbk.dialog.HelpDialog;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SonarBTLayoutTest {
    private Activity main;

    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void mainScreenControlsWork() {
        main = demo();
        idle(500);

        tap(R.id.sensitivity_btn);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.sensitivity_add).performClick();
        assertEquals("2%", ((TextView) main.findViewById(R.id.sensitivityr_txt)).getText().toString());
        // Tapping the same button again closes the popup it opened rather than opening a second
        // one.
        tap(R.id.sensitivity_btn);
        assertFalse(pop.isShowing());

        tap(R.id.alarm_btn);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.alarm_s).performClick();
        assertIcon(R.id.alarm_btn, R.drawable.alarm_s_btn);

        // The zoom and play buttons each toggle between two icons, so two taps return to the
        // first.
        tap(R.id.zoom_btn);
        assertIcon(R.id.zoom_btn, R.drawable.zoom_in_btn);
        tap(R.id.zoom_btn);
        assertIcon(R.id.zoom_btn, R.drawable.zoom_out_btn);

        tap(R.id.sonar_play_btn);
        assertIcon(R.id.sonar_play_btn, R.drawable.sonar_pause);
        tap(R.id.sonar_play_btn);
        assertIcon(R.id.sonar_play_btn, R.drawable.sonar_play);

        // Fish icons on, scene style: FishIconView shows the engine's fish marks.
        tap(R.id.fish_btn);
        assertIcon(R.id.fish_btn, R.drawable.fish_on_btn);
        tap(R.id.sonar_style_btn);
        assertIcon(R.id.sonar_style_btn, R.drawable.sonar_cj);
        ViewGroup sonar = main.findViewById(R.id.sonar_view);
        // Three seconds give the demo time to produce fish marks; the scene view must then be the
        // sonar view's last child, drawn above the others.
        idle(3000);
        assertTrue(sonar.getChildAt(sonar.getChildCount() - 1) instanceof FishIconView);
        assertTrue(FishService.getOb().mFishInfos.fish_icon_cnt > 0);
        tap(R.id.fish_btn);
        assertIcon(R.id.fish_btn, R.drawable.fish_off_btn);

        tap(R.id.sonar_help_btn);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        help.findViewById(R.id.close_btn).performClick();
        assertFalse(help.isShowing());

        // The back key does not leave at once; it raises the exit confirmation with its text.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ConfirmDialog && exit.isShowing());
        assertEquals(LanguageMg.getOb().getString(R.string.exit_app),
                ((TextView) exit.findViewById(R.id.dialog_text)).getText().toString());
    }

    @Test
    public void startInFeetSetsTheKeelOffsetToZero() {
        // Storing this setting skips the first-start path, so the feet unit set next is what the
        // demo start sees.
        SharePreference.getOb().setIntConfig("sonar_uint_mc", 1); // not the first start
        NDK.menuOption(4, 7, 2); // feet
        demo();
        // The offset is stored as an index on a -9.9 to 9.9 scale in steps of 0.1, so index 99
        // gives -9.9 + 99 × 0.1 = 0.0.
        assertEquals(99, NDK.menuOption(2, 14, 0)); // 0.0 on the -9.9..9.9 scale
    }

    @Test
    @Config(qualifiers = "+ldpi")
    public void sceneStyleOnALowDensityScreen() {
        main = demo();
        tap(R.id.sonar_style_btn);
        idle(500);
        ViewGroup sonar = main.findViewById(R.id.sonar_view);
        FishIconView scene = (FishIconView) sonar.getChildAt(sonar.getChildCount() - 1);
        assertTrue(scene.getWidth() > 0);
        assertEquals(1, ConfigInfo.nSonarViewXZoom, 0.01);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle(100);
    }

    private void assertIcon(int id, int drawable) {
        // getCreatedFromResId reports the drawable resource, so a state change shows as a
        // different resource id.
        assertEquals(drawable, shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
