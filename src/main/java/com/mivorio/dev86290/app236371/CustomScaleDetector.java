/*
 * Keeps copies of a reference event and the latest event and derives from both pointers of each
 * what a pinch needs: finger offsets, the focus midpoint, spans, pressures and elapsed time. The
 * caller sets prevEvent, calls setContext with each new event, then reads the spans; reset
 * recycles both copies.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * State of a two-finger pinch for platforms without ScaleGestureDetector. TouchZoomHandler drives
 * it; this class measures the spans, focus and pressure of the current and reference events.
 */
final class CustomScaleDetector {

    final Context context;
    final ScaleGestureCallback listener;
    final float edgeSlop;
    float rightSlopEdge;
    float bottomSlopEdge;

    boolean inProgress;
    boolean sloppyGesture;
    MotionEvent prevEvent;
    MotionEvent currEvent;

    float focusX;
    float focusY;
    float prevFingerDiffX;
    float prevFingerDiffY;
    float currFingerDiffX;
    float currFingerDiffY;
    float currLen;
    float prevLen;
    /** -1 until computed from the spans. */
    float scaleFactor;
    float currPressure;
    float prevPressure;
    long timeDelta;

    CustomScaleDetector(Context context, ScaleGestureCallback listener) {
        this.context = context;
        this.listener = listener;
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /** Measures the current event against the reference event (prevEvent). */
    void setContext(MotionEvent curr) {
        if (currEvent != null) {
            currEvent.recycle();
        }
        // The passed event may be reused by the system, so a copy is kept; the previous copy is
        // recycled first, so at most one current copy is held.
        currEvent = MotionEvent.obtain(curr);
        currLen = -1F;
        prevLen = -1F;
        scaleFactor = -1F;

        // prevEvent must already be set, and both events need at least two pointers, since indexes
        // 0 and 1 are read from each.
        MotionEvent prev = prevEvent;
        prevFingerDiffX = prev.getX(1) - prev.getX(0);
        prevFingerDiffY = prev.getY(1) - prev.getY(0);
        currFingerDiffX = curr.getX(1) - curr.getX(0);
        currFingerDiffY = curr.getY(1) - curr.getY(0);
        // Pointers at x 100 and 300 give a diff of 200 and focusX 200, their midpoint.
        focusX = curr.getX(0) + currFingerDiffX * 0.5F;
        focusY = curr.getY(0) + currFingerDiffY * 0.5F;
        timeDelta = curr.getEventTime() - prev.getEventTime();
        currPressure = curr.getPressure(0) + curr.getPressure(1);
        prevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    /** Ends the gesture and drops the kept events. */
    void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        sloppyGesture = false;
        inProgress = false;
    }

    /** Distance between the two pointers of the current event. */
    float getCurrentSpan() {
        // -1 marks the span as not yet computed; hypot never returns a negative value, so the
        // marker cannot clash. Offsets of 30 and 40 give a span of 50.
        if (currLen == -1F) {
            currLen = (float) Math.hypot(currFingerDiffX, currFingerDiffY);
        }
        return currLen;
    }

    /** Distance between the two pointers of the reference event. */
    float getPreviousSpan() {
        if (prevLen == -1F) {
            prevLen = (float) Math.hypot(prevFingerDiffX, prevFingerDiffY);
        }
        return prevLen;
    }

    /** Screen x of the second pointer: its view x moved by the first pointer's raw offset. */
    static float getSecondRawX(MotionEvent event) {
        // getRawX minus getX is the view's screen offset, taken from the first pointer; with the
        // view at screen x 50, a second pointer at view x 110 lies at screen x 160.
        return event.getX(1) + event.getRawX() - event.getX();
    }

    /** Screen y of the second pointer. */
    static float getSecondRawY(MotionEvent event) {
        return event.getY(1) + event.getRawY() - event.getY();
    }
}
