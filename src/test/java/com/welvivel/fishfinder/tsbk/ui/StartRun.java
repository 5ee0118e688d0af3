/*
 * Drives the app from its welcome screen through a scripted start and saves a numbered PNG of each
 * screen or dialog it reaches. The start test moves along a fixed chain of screens: idle runs the
 * main looper forward, next turns the latest started-activity intent into a live activity, and
 * shot renders a view to a file. The counter n is the only state shared between calls, and it
 * orders the file names.
 */
package com.welvivel.fishfinder.tsbk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welvivel.fishfinder.Steps;
import com.welvivel.fishfinder.standin.SonarDevice;
import com.welvivel.fishfinder.tsbk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches WelcomeActivity as Android would, lets the splash hand over, and saves a PNG
 * of each screen it reaches under target/start/. -Dstart=demo taps demo, -Dstart=bt connects to
 * the sonar stand-in and shows its picture, -Dstart=map goes on from demo to the sonar + map screen.
 * Run with: mvn -q test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * An empty value, the default, ends the run at the product screen; "bt" takes the device path,
     * any other value takes the demo path, and "map" also splits the main screen.
     */
    private final String mode = System.getProperty("start", "");
    private int n;

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shot(welcome.getWindow().getDecorView(), "welcome");
        // The welcome screen hands over on a timer, so the looper must run past that moment before
        // next can find the started intent.
        idle(1300);
        Activity product = next(welcome);
        idle(1300);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            shot(consent.getWindow().getDecorView(), "consent");
            consent.findViewById(R.id.ok_btn).performClick();
            shadowOf(product.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shot(product.getWindow().getDecorView(), "product");
        if (mode.isEmpty()) {
            return;
        }
        if (mode.equals("bt")) {
            new SonarDevice().on();
            product.findViewById(R.id.devices_btn).performClick();
        } else {
            product.findViewById(R.id.demo_btn).performClick();
        }
        idle(3000);
        // The sonar's answers pass BtMg's write and read threads, which run in real time.
        Steps.until(() -> {
            // Peeking leaves the intent queued for next below; a null component would make next
            // fail when it reads the class name.
            Intent started = shadowOf(product).peekNextStartedActivity();
            return started != null && started.getComponent() != null;
        });
        Activity main = next(product);
        idle(20000);
        shot(main.getWindow().getDecorView(), "main");
        if (mode.equals("map")) {
            main.findViewById(R.id.model_btn).performClick();
            idle(2000);
            shot(main.getWindow().getDecorView(), "sonar_map");
            Dialog hint = ShadowDialog.getLatestDialog();
            if (hint != null && hint.isShowing()) {
                shot(hint.getWindow().getDecorView(), "map_source");
            }
        }
    }

    /**
     * Runs the main looper forward in 50 ms slices with 5 ms of real sleep each, so threads
     * outside the looper also advance; idle(1300) makes 26 slices, and a time that is not a
     * multiple of 50 is rounded up to the next slice.
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen follows " + from.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void shot(View v, String name) throws Exception {
        // Sizes are raised to at least 1 because a view that was never laid out reports 0, which
        // Bitmap.createBitmap rejects.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/start");
        dir.mkdirs();
        File f = new File(dir, (++n) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f.getPath());
    }
}
