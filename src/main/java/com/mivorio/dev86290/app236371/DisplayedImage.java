/*
 * Wraps a possibly null bitmap for the image views; a null bitmap reports a width and height of 0
 * rather than failing.
 */
package com.mivorio.dev86290.app236371;

import android.graphics.Bitmap;

/**
 * The bitmap that an ImageViewTouchBase shows, with its size.
 */
public final class DisplayedImage {

    private final Bitmap bitmap;

    public DisplayedImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
