/*
 * Checks under Robolectric that a one-finger press, a move, a second finger, a two-finger move, a
 * second-finger lift and a final release, all sent through dispatchTouchEvent, reach SonarView's
 * overridden touch hooks in that order and with the asserted arguments. Each hook only appends a
 * line of text to mTouches, so the final list shows which hook ran and with what values.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.welvivel.fishfinder.tsbk.tools.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SonarViewTest {
    /**
     * An instance field so the anonymous subclass can append to it; JUnit 4 makes a new test
     * instance for each test method, so the list starts empty.
     */
    private final List<String> mTouches = new ArrayList<>();

    @Test
    public void touchAndPinchReachTheSonar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before SonarView is constructed, so the view finds this activity if it looks up the
        // current one through ContextUtil while being built.
        ContextUtil.setCurrentActivity(activity);
        // The sonar's touch hooks, recorded with the screen points they are given.
        SonarView view = new SonarView(activity) {
            protected void TouchDown(float x1, float y1) {
                mTouches.add("down " + x1 + "," + y1);
            }

            protected void TouchPointerDown(float x1, float y1, float x2, float y2) {
                mTouches.add("pinch " + x1 + "," + y1 + " " + x2 + "," + y2);
            }

            protected void TouchMove(int nZoom, float x1, float y1, float x2, float y2) {
                mTouches.add("move" + nZoom + " " + x1 + "," + y1 + " " + x2 + "," + y2);
            }

            protected void TouchPointerUp(int nID) {
                mTouches.add("lift " + nID);
            }

            protected void TouchUp(int nTouch) {
                mTouches.add("up " + nTouch);
            }
        };

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 12, 20));
        // The pointer index sits in the action's index bits: 5 | 1 << 8 gives 261, so pointer 1 is
        // the one going down; both pointers are passed.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 12, 20, 30, 40));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 20, 35, 40));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 5, 20, 35, 40));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 20));

        // With one pointer, the move gives nZoom 1 and 0,0 for the absent second point; with two
        // pointers it gives 2 and both points; the lift passes 1 and the final up passes 0.
        assertEquals(Arrays.asList("down 10.0,20.0", "move1 12.0,20.0 0.0,0.0", "pinch 12.0,20.0 30.0,40.0",
                "move2 5.0,20.0 35.0,40.0", "lift 1", "up 0"), mTouches);
    }

    /** A touch event with one pointer per x, y pair. */
    private static MotionEvent event(int action, float... xy) {
        // Integer division drops an odd trailing value; six values give three pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Each id equals its index, so pointer ids and indexes agree in every event built
            // here.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Zero down and event times, meta and button state 0, x and y precision 1, and device,
        // edge flags, source and flags all 0; n must match both array lengths.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
