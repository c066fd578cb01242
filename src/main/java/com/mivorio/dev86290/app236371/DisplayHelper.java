/*
 * Sets the pixel format of a screen's window; call it for each activity whose background needs
 * full colour depth.
 */
package com.mivorio.dev86290.app236371;

import android.app.Activity;
import android.graphics.PixelFormat;

/**
 * Display set-up of a screen.
 */
final class DisplayHelper {

    private DisplayHelper() {
    }

    /**
     * Draws the window in 32-bit colour, so the translucent frosting over the background does not
     * band.
     */
    static void setup(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
