/*
 * Runs the demo on the main screen for 30 s, then draws the sonar view into a bitmap and checks
 * the echoes, the ruler and the depth, temperature and battery readouts. Native graphics mode lets
 * the drawn bitmap hold real pixels to count.
 */
package com.welvivel.fishfinder.tsbk.ui;

import static com.welvivel.fishfinder.Steps.demo;
import static com.welvivel.fishfinder.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.view.sonar.SonarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void demoDrawsSonarWithRulerAndReadouts() {
        Activity main = demo();
        // 30 s of demo gives the sonar picture time to fill.
        idle(30000);

        View sonar = ((ViewGroup) main.findViewById(R.id.sonar_view)).getChildAt(0);
        assertTrue(sonar instanceof SonarView);
        Bitmap b = Bitmap.createBitmap(sonar.getWidth(), sonar.getHeight(), Bitmap.Config.ARGB_8888);
        sonar.draw(new Canvas(b));
        int echoes = 0;
        // Counts non-white pixels from half to seven-eighths of the width, over the full height.
        for (int x = sonar.getWidth() / 2; x < sonar.getWidth() * 7 / 8; x++) {
            for (int y = 0; y < sonar.getHeight(); y++) {
                echoes += b.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(echoes > 5000);
        // The demo's ruler lower bound is 20.
        assertEquals(20, FishService.getOb().mRulerInfo.lower);
        assertTrue(text(main, R.id.depth_txt).matches("\\d+\\.\\dM"));
        assertTrue(text(main, R.id.temp_txt).matches("\\d+\\.\\d℃"));
        // Battery reads in whole tens of percent.
        assertTrue(text(main, R.id.voltage_txt_b).matches("\\d+0%"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
