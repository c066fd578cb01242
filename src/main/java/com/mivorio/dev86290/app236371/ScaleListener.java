/*
 * Clamps each pinch step to the view's zoom range and applies it to the view's matrix around the
 * pinch focus, after switching the view to zoom mode when the pinch begins.
 */
package com.mivorio.dev86290.app236371;

import android.view.ScaleGestureDetector;

/**
 * Pinch listener with two roles: the base listener of CustomScaleDetector (ZoomScaleListener
 * extends it), and TouchImageView's listener that zooms it between minZoom and maxZoom.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ScaleGestureCallback {

    private final TouchImageView view;

    ScaleListener() {
        this(null);
    }

    ScaleListener(TouchImageView view) {
        this.view = view;
    }

    /** The base listener ignores the step, so the reference event stays. */
    @Override
    public boolean onScale(CustomScaleDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.mode = ImageTouchListener.ZOOM;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previous = view.currentZoom;
        // Example: with currentZoom 2, maxZoom 3 and a scale factor of 2, the product 4 is held to
        // 3, so the matrix is scaled by 1.5 rather than 2.
        view.currentZoom = Math.max(view.minZoom, Math.min(view.maxZoom, previous * detector.getScaleFactor()));
        // the step actually taken once the zoom is held inside its limits
        float factor = view.currentZoom / previous;
        view.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Runs after the scale and before setImageMatrix, so the view shows the adjusted matrix.
        ImageTouchListener.keepInside(view);
        view.setImageMatrix(view.matrix);
        return true;
    }
}
