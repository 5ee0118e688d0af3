/*
 * Checks the splash screen's timed hand-over: when it fires, it starts the product screen,
 * finishes itself, turns automatic connection on and leads to buttons labelled in the chosen
 * language. Leaving the splash early must start nothing.
 */
package com.welvivel.fishfinder.tsbk.ui;

import static com.welvivel.fishfinder.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.tsbk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void splashHandsOverToStartScreenInChosenLanguage() {
        ConfigInfo.autoConn = false;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The two waits bracket the hand-over: nothing has started at 1100 ms, and the product
        // screen has started by 1300 ms.
        idle(1100);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(200);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, welcome.isFinishing());
        // autoConn was set false before the splash started, so true here shows that the splash
        // turned it on.
        assertEquals(true, ConfigInfo.autoConn);

        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, next).setup().get();
        assertEquals("开始探鱼", ((Button) product.findViewById(R.id.devices_btn)).getText().toString());
        assertEquals("演示", ((Button) product.findViewById(R.id.demo_btn)).getText().toString());
        assertEquals("连接设备", ((Button) product.findViewById(R.id.net_setting_btn)).getText().toString());
    }

    @Test
    public void splashLeftBeforeHandOverStartsNothing() {
        org.robolectric.android.controller.ActivityController<WelcomeActivity> c =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Pausing and stopping before the hand-over time, then idling to 1500 ms, checks that the
        // pending start is dropped.
        c.pause().stop();
        idle(1500);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
