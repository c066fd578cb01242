/*
 * Single-method interface that gets only the parent view and returns nothing.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

/**
 * Loads a fallback ad into a container found under the given parent view.
 */
interface FallbackAdHandler {

    void loadFallbackAd(View parent);
}
