/*
 * Turns each pinch step into an absolute scale for ImageViewTouch, clamped between 0.5 and 1.5
 * times the view's max zoom, then zooms about the pinch focus.
 */
package com.mivorio.dev86290.app236371;

/**
 * ImageViewTouch's pinch: each step multiplies the scale about the focus. The pinch may go a
 * little past the zoom limits; ImageViewTouch snaps it back on release.
 */
final class ZoomListener implements ZoomCallback {

    /** Smallest scale a pinch reaches. */
    private static final float MIN_PINCH_SCALE = 0.5F;
    /** How far past the max zoom a pinch reaches, as a factor of it. */
    private static final float MAX_OVERSHOOT = 1.5F;

    private final ImageViewTouch view;

    ZoomListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public boolean onZoom(float scaleFactor, float focusX, float focusY) {
        float scale = view.getScale() * scaleFactor;
        // Example: at scale 2 with max zoom 2, a factor of 1.2 gives 2.4, which is under the cap
        // of 3. A factor of 2 gives 4, which is clamped to 3.
        scale = Math.max(MIN_PINCH_SCALE, Math.min(view.getMaxZoom() * MAX_OVERSHOOT, scale));
        view.scaling = true;
        view.zoomTo(scale, focusX, focusY);
        return true;
    }
}
