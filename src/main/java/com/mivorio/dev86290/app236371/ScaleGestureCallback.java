package com.mivorio.dev86290.app236371;

/**
 * Receives the scale steps of a CustomScaleDetector.
 */
interface ScaleGestureCallback {

    /**
     * Called for each move of a pinch. A true return makes this event the reference for the next
     * step.
     */
    boolean onScale(CustomScaleDetector detector);
}
