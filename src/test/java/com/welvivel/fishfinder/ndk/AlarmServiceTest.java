/*
 * Checks the alarm path from NDK calls to the sound pool and the on-screen message. The first test
 * drives the demo over a shallow bottom and expects the depth alarm's message and sound, without
 * the fish alarm's sound. The second test has the service destroyed while a play is queued and
 * expects a later alarm to sound again. AppReset.fresh() runs before each test so that no service
 * or NDK state is left over from earlier tests.
 */
package com.welvivel.fishfinder.ndk;

import static com.welvivel.fishfinder.Steps.demo;
import static com.welvivel.fishfinder.Steps.idle;
import static com.welvivel.fishfinder.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.welvivel.fishfinder.AppReset;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    @Before
    public void setUp() {
        AppReset.fresh();
    }

    @Test
    public void shallowWaterInTheDemoSoundsItsAlarmAndShowsItsMessage() {
        MainActivity main = demo();
        NDK.menuOption(4, 11, 10); // the depth alarm at 10 m; the demo bottom starts near 9 m
        TextView hint = main.findViewById(R.id.alarm_msg_hint);
        // The message is set from app threads, so the test polls until it shows.
        until(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("浅水", hint.getText().toString());
        // The pool is read from a private field, and its shadow records each resource ID played.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(AlarmService.getOb(), "m_soundPool"));
        assertTrue(pool.wasResourcePlayed(R.raw.depth_alarm));
        assertFalse(pool.wasResourcePlayed(R.raw.fish_alarm));
    }

    @Test
    public void alarmsSoundAgainAfterTheServiceIsDestroyedWithAPlayQueued() {
        // The alarm code is fed straight in, so this test needs no demo screen.
        NDK.onAlarmCall(0x600);
        AlarmService.getOb().onDestroy();
        // Runs what was queued before the service was destroyed, before the next alarm arrives.
        idle(0);
        NDK.onAlarmCall(0x600);
        idle(0);

        // The pool is taken from whatever getOb() returns after the destroy.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(AlarmService.getOb(), "m_soundPool"));
        assertTrue(pool.wasResourcePlayed(R.raw.depth_alarm));
    }
}
