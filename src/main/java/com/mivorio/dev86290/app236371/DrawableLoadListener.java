package com.mivorio.dev86290.app236371;

import android.graphics.drawable.Drawable;

/**
 * Callback used to receive loaded drawables whenever an IconLoader's
 * load task runs.
 * 
 */
public interface DrawableLoadListener {

    /**
     * Called with the Drawable resource loaded for the provided load request.
     * 
     * @param drawable {@link Drawable}, the drawable loaded.
     */
    public void onDrawableLoaded (Drawable drawable);
}
