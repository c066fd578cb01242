package com.mivorio.dev86290.app236371;

import android.graphics.drawable.Drawable;

/**
 * Runnable that executes delivering icon requests to registered callbacks. Executed
 * on the main application Handler.
 * 
 */
final class DrawableDeliveryTask implements Runnable {

    final Drawable drawable;
    final IconRequest request;
    final IconLoaderTask task;

    DrawableDeliveryTask(IconLoaderTask task, IconRequest item, Drawable drawable) {
        this.task = task;
        request = item;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // Delivers the drawable captured at load time rather than reading the cache again; a null
        // callback drops it.
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }

}
