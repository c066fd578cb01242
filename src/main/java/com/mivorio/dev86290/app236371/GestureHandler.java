/*
 * Abstract base: a subclass implements the detection methods, and callback is a package-visible
 * field left for code in the package to assign.
 */
package com.mivorio.dev86290.app236371;

import android.view.MotionEvent;

/**
 * Pinch detection behind ImageViewTouch: each scale step goes to the callback.
 */
abstract class GestureHandler {

    ZoomCallback callback;

    /** Feeds one touch event to the detector. */
    public abstract boolean onTouchEvent(MotionEvent event);

    /** True while a pinch is in progress. */
    public abstract boolean isScaling();
}
