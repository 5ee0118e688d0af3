package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Hands every touch action to its own listener method, second-finger downs and ups included,
 * so a view can follow one-finger drags and two-finger pinches itself.
 */
public class PGestureDetector {
    private MySimpleOnGestureListener mListener;

    public PGestureDetector(Context context, MySimpleOnGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index, so second-finger downs and ups match the
        // POINTER cases.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // If the view's onTouchEvent returns false here, the view gets no further events
                // of that gesture.
                return mListener.onDown(ev);
            case MotionEvent.ACTION_POINTER_DOWN:
                return mListener.onPointerDown(ev);
            case MotionEvent.ACTION_MOVE:
                return mListener.onMove(ev);
            case MotionEvent.ACTION_POINTER_UP:
                return mListener.onPointerUp(ev);
            case MotionEvent.ACTION_UP:
                return mListener.onUp(ev);
            case MotionEvent.ACTION_CANCEL:
                return mListener.onCancel(ev);
        }
        // Other actions, such as hover or outside, are reported as unhandled.
        return false;
    }

    /**
     * Handles nothing; a subclass overrides the actions it wants and returns true for them.
     */
    public static class MySimpleOnGestureListener {
        public boolean onDown(MotionEvent ev) {
            return false;
        }

        public boolean onPointerDown(MotionEvent ev) {
            return false;
        }

        public boolean onMove(MotionEvent ev) {
            return false;
        }

        public boolean onPointerUp(MotionEvent ev) {
            return false;
        }

        public boolean onUp(MotionEvent ev) {
            return false;
        }

        public boolean onCancel(MotionEvent ev) {
            return false;
        }
    }
}
