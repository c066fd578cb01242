/*
 * Turns GestureDetector callbacks into ImageViewTouch calls; every handler returns true, marking
 * the event as consumed.
 */
package com.mivorio.dev86290.app236371;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ImageViewTouch's taps and scrolls: a double tap zooms to the next step of its zoom cycle, a
 * scroll pans, and a single tap is the view's click.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /** Length of a double-tap zoom, ms. */
    private static final float DOUBLE_TAP_DURATION = 300F;

    private final ImageViewTouch view;

    GestureListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // getScaleTarget picks the next step from the current scale and max zoom; the animation
        // centres on the tap point.
        float target = view.getScaleTarget(view.getScale(), view.getMaxZoom());
        view.zoomAnimated(target, e.getX(), e.getY(), DOUBLE_TAP_DURATION);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Negated because GestureDetector gives the distance as previous minus current position,
        // opposite to the finger's motion.
        view.panBy(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return view.performClick();
    }
}
