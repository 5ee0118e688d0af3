package com.welvivel.fishfinder.tsbk.ui;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, welcome.isFinishing());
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
        c.pause().stop();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
