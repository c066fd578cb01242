package com.mivorio.dev86290.app236371;

import android.graphics.drawable.Drawable;

/**
 * Delivery task - extracts a loaded drawable from the IconLoader.cache and
 * delivers to the registered listener.
 * 
 */
final class ResultDeliveryTask implements Runnable {

    final IconRequest request;
    final IconLoaderTask task;
    
    ResultDeliveryTask(IconLoaderTask task, IconRequest item) {
        this.task = task;
        request = item;
    }
    
    @Override
    public void run() {
        if (request.callback != null) {
            // Read from the cache when run; if the entry was evicted or the context collected
            // after posting, the callback is not invoked.
            Drawable drawable = task.owner.cache.getDrawable(request.iconIndex);
            if (drawable != null) {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }

}
