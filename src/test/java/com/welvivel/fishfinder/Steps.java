package com.welvivel.fishfinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;
import com.welvivel.fishfinder.tsbk.ui.ProductActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps the screen tests share: the demo start, idling the main looper, waiting on app threads. */
public final class Steps {
    /** The main screen as "demo" on the start screen opens it (consent seen before: none pops up later). */
    public static MainActivity demo() {
        SharePreference.getOb().setIntConfig("auth_user_show", 1);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class).setup().get();
        product.findViewById(R.id.demo_btn).performClick();
        Intent[] next = {null};
        // The started intent is polled for through until, which also lets app threads run; the
        // array lets the lambda keep it.
        until(() -> (next[0] = shadowOf(product).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Gives the main screen 500 ms of looper time after setup.
        idle(500);
        return main;
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper in small steps, letting the app's real threads run, until done (at most 25 s). */
    public static void until(BooleanSupplier done) {
        // The check comes before each round, so a condition that already holds returns without
        // idling. 500 rounds of 50 ms is 25 s of looper time.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 500);
            idle(50);
            try {
                // The sleep gives the app's real threads wall-clock time; idling the looper alone
                // does not move them on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
