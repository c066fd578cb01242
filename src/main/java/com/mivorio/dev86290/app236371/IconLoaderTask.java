/*
 * Drains the IconLoader's pending request queue on a background thread. A request is answered from
 * the drawable cache when it can be; otherwise the icon is loaded from the typed array and cached.
 * Each result reaches its callback through a Runnable posted to the owner's main-thread Handler:
 * ResultDeliveryTask reads the cache again, while DrawableDeliveryTask carries the drawable just
 * loaded.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Runnable implementation for the IconLoader instance.
 * 
 */
final class IconLoaderTask implements Runnable {

    final IconLoader owner;
    
    IconLoaderTask(IconLoader owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // Locks on this task, so concurrent run calls drain the queue one at a time; the ArrayList
        // itself is not locked here.
        synchronized (this) {
            while (owner.pendingQueue.size() > 0) {
                // retrieve the pending work item
                final IconRequest item = (IconRequest) owner.pendingQueue.remove(0);
                if (item != null) {
                    // Both checks are needed because containsDrawable only tests for a stored
                    // bitmap, while getDrawable also needs a live Context and can return null, in
                    // which case the icon is loaded again.
                    if (owner.cache.containsDrawable(item.iconIndex) &&
                            (owner.cache.getDrawable(item.iconIndex) != null)) {
                        // from cache - deliver immediately.
                        owner.mainHandler.post(new ResultDeliveryTask(this, item));
                    } else {
                        // has not been loaded from resources yet
                        // grab context and resources
                        Context context = null;
                        if (owner.contextRef != null) {
                            context = (Context) owner.contextRef.get();
                        }
                        TypedArray typedArray = null;
                        if (owner.typedArrayRef != null) {
                            typedArray = (TypedArray) owner.typedArrayRef.get();
                        }
                        // If the weakly held typed array has been collected, it is obtained again
                        // through reloadIcons, using the resources of the Context that is still
                        // alive.
                        if ((typedArray == null) && (context != null)) {
                            // recreate if not set
                            owner.reloadIcons(context.getResources());
                            if (owner.typedArrayRef != null) {
                                typedArray = (TypedArray) owner.typedArrayRef.get();
                            }
                        }
                        // if we got here, attempt to set the Drawable
                        if ((context != null) && (typedArray != null) && (item != null) && 
                                ((item.iconIndex >= 0) && (item.iconIndex < 0xFFFFFF) && (item.iconIndex < typedArray.length()))) {
                            // The index must fall between 0 and length minus 1 and also stay below
                            // 0xFFFFFF; e.g. with 10 icons, index 10 is skipped and no callback
                            // ever runs.
                            try {
                                final Drawable drawable = typedArray.getDrawable(item.iconIndex);
                                // A null drawable or a NotFoundException leaves the request with
                                // no callback and nothing cached.
                                if (drawable != null) {
                                    // store in the cache
                                    owner.cache.putDrawable(item.iconIndex, drawable);
                                    // deliver result
                                    owner.mainHandler.post(new DrawableDeliveryTask(this, item, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                                // the icon is skipped
                            }
                        }
                    }
                }
            }
        }
    }

}
