/*
 * Opens dialogs and popups directly on a bare Activity, without the main screen, and checks what
 * each does to the engine, the config and the screen. setUp registers that Activity with
 * ContextUtil and uses its decor view as the popups' anchor. The helpers return the latest toast
 * after a click, the latest popup's content and an image button's drawable resource id. Engine
 * values are read back with NDK.menuOption, and config fields are read straight from ConfigInfo.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import static com.welvivel.fishfinder.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.view.PSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnopenedDialogsTest {
    private Activity act;
    private View anchor;

    @Before
    public void setUp() {
        AppReset.fresh();
        // A plain Activity with none of the app's layouts, enough to host the dialogs.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered as the current activity, so code that looks it up finds this one.
        ContextUtil.setCurrentActivity(act);
        // Popups are shown against this decor view.
        anchor = act.getWindow().getDecorView();
    }

    private static String tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Lets posted work run, so the toast from this click, if there is one, is the latest.
        idle(10);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static View popup() {
        // Lets the popup show before the shadow application is asked for it.
        idle(10);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int image(View v, int id) {
        // The drawable's source resource id tells which state icon the button shows.
        return shadowOf(((ImageButton) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void autoFishingDrivesLineLightsAndBiteAlarm() {
        AutoFishingDialog d = new AutoFishingDialog(act);
        d.showDialog(600, 400);
        idle(10);
        assertEquals(" 已放线长:0", text(d, R.id.line_len_txt));
        // With a line length of 0, the alarm is refused by a toast and nothing starts.
        assertEquals("线长为0无法启动", tap(d, R.id.alarm_btn));
        tap(d, R.id.put_line_btn);
        // One put-line tap raises the length from 0 to 10.
        assertEquals("放线 已放线长:10", text(d, R.id.line_len_txt));
        tap(d, R.id.alarm_btn);
        assertEquals("鱼咬钩监视已启动", text(d, R.id.alarm_txt));
        assertEquals("开灯成功", tap(d, R.id.open_lighte_btn));
        assertEquals("开仓成功", tap(d, R.id.open_warehouse_btn));
        tap(d, R.id.cut_line_btn);
        // Cutting the line replaces the length text with the cut message.
        assertEquals("剪线成功", text(d, R.id.line_len_txt));
    }

    @Test
    public void compassCalibrationRunsUntilEngineReportsDone() {
        LanguageMg.getOb().getResources(); // texts in the app's language, as any screen has them
        CompassCalcDialog d = new CompassCalcDialog(act);
        d.showDialog();
        idle(10);
        Button calc = d.findViewById(R.id.calc_btn);
        calc.performClick();
        // The button stays disabled while calibration runs.
        assertFalse(calc.isEnabled());
        d.findViewById(R.id.close_btn).performClick();
        // Close is ignored while calibrating, so the dialog stays up.
        assertTrue(d.isShowing());
        idle(10);
        // Once the engine reports done, the button is enabled again, shows the OK string, and the
        // bar reads 161.
        assertTrue(calc.isEnabled());
        assertEquals(LanguageMg.getOb().getString(R.string.ok), calc.getText().toString());
        assertEquals(161, ((PSeekBar) d.findViewById(R.id.compass_calc_seekbar)).getProgress());
        calc.performClick();
        // A second click on the same button, now showing OK, closes the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void devSelectStartsDemoAsChosenDevice() {
        DevSelectDialog d = new DevSelectDialog(act);
        d.showDialog(500, 300);
        d.findViewById(R.id.bt).performClick();
        // Picking a device closes the selector at once; the demo connection follows only after the
        // idle.
        assertFalse(d.isShowing());
        idle(100);
        assertEquals(EDevType.BT, ConfigInfo.nDeviceType);
        assertEquals(EConnState.connect, ConfigInfo.eConnState);
    }

    @Test
    public void depthPopSetsLowerLimitAndRangeFromDrag() {
        // The master flag and the Bluetooth connection type are set before the popup opens.
        ConfigInfo.isMasterDevice = 1;
        ReflectionHelpers.setField(FishService.getOb(), "mConnType", EConnType.bt); // as a Bluetooth sonar connects
        // Engine option 1 starts at 3, so the drag below has to change it.
        NDK.menuOption(4, 1, 3);
        new DepthPop(act).showPopWindow(anchor, 100, 400, 60, 80);
        View v = popup();
        v.findViewById(R.id.lower_layout).performClick();
        // The lower-limit row opens the depth slider.
        assertEquals(View.VISIBLE, v.findViewById(R.id.depth_layout).getVisibility());
        // Lets the slider lay out, so getWidth returns its real size.
        idle(10);
        PSeekBar bar = v.findViewById(R.id.depth_seekbar);
        // For example, a 440 px bar gives x = 10 + 400 × 9 / 40 + 1 = 101.
        float x = 10 + (bar.getWidth() - 40) * 9 / 40f + 1; // 40 px thumb: from 15 to 24 of 40
        long t = SystemClock.uptimeMillis();
        // A down at 10, a move to x and an up there, all with the same time, make one drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals("24", ((TextView) v.findViewById(R.id.lower_value)).getText().toString());
        assertEquals(24, NDK.menuOption(2, 3, 0));
        assertEquals(5, NDK.menuOption(2, 1, 0)); // 24 x 3 = 72 -> band 5
        // Auto depth stays off until its row is clicked.
        assertEquals(0, NDK.menuOption(2, 20, 0));
        v.findViewById(R.id.depth_auto_layout).performClick();
        assertEquals(1, NDK.menuOption(2, 20, 0));
        assertEquals(LanguageMg.getOb().getString(R.string.switcher_auto_depth),
                ((TextView) v.findViewById(R.id.depth_auto_text)).getText().toString());
    }

    @Test
    public void modelPopMarksCurrentViewAndHandsOnTaps() {
        // The current big view is the map, so the popup marks the map icon.
        ConfigInfo.mBigView = EViewType.map;
        // A one-slot array lets the lambda record the tapped view.
        View[] tapped = {null};
        new ModelPop(act).showPopWindow(anchor, 0, 0, 60, 120, b -> tapped[0] = b);
        View v = popup();
        assertEquals(R.drawable.s_map_blue, image(v, R.id.map_model));
        assertEquals(R.drawable.s_sonar_gray, image(v, R.id.sonar_model));
        v.findViewById(R.id.video_model).performClick();
        // The callback receives the tapped button itself, identified by its tag.
        assertEquals("video_model", tapped[0].getTag());
    }

    @Test
    public void fishCharPopSwitchesFishSymbols() {
        // Records the string the popup passes back on a change.
        String[] changed = {null};
        new FishCharPop(act).showPopWindow(anchor, 300, 0, 60, 120, s -> changed[0] = s);
        View v = popup();
        assertEquals(R.drawable.s_fish_char_off_blue, image(v, R.id.fish_char_off));
        v.findViewById(R.id.fish_char_on).performClick();
        // Turning fish symbols on sets engine option 4 to 2 and turns the on icon blue.
        assertEquals(2, NDK.menuOption(2, 4, 0));
        assertEquals(R.drawable.s_fish_char_on_blue, image(v, R.id.fish_char_on));
        // The listener is told of the change with "fishchar".
        assertEquals("fishchar", changed[0]);
    }
}
