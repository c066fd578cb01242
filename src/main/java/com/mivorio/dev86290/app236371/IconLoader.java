package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An IconLoader instance loads icons from the activity icon array
 * in the background, using a DrawableCache to cache loaded
 * Drawable instances.
 * 
 */
public final class IconLoader {

    /**
     * The Handler to execute on the main thread.
     */
    final Handler mainHandler;
    
    /**
     * The thread on which drawables are loaded and placed in the cache.
     */
    Thread loaderThread;
    
    /**
     * The cache containing the drawables.
     */
    final DrawableCache cache;
    
    /**
     * A Runnable that pulls requests from pending queue and delivers
     * Drawable cache results to callback listeners.
     */
    final IconLoaderTask loaderTask;

    /**
     * The pending request queue. Loaded icons will be delivered to a Runnable pulling
     * requests from the queue.
     */
    final ArrayList pendingQueue;
    
    /**
     * A weak reference to the Context for Drawable retrieval.
     */
    WeakReference contextRef = null;

    /**
     * A weak reference to the icon typed array, used for loading icons
     * that are not in the cache yet.
     */
    WeakReference typedArrayRef = null;
    
    /**
     * The typed array resource id.
     */
    private int iconArrayResId = 0;

    /**
     * Create a new IconLoader instance, with the specified cache.
     * 
     * @param cache {@link DrawableCache}, the cache to save loaded drawables in.
     */
    IconLoader(DrawableCache cache, Context context) {
        // Handler() binds to the constructing thread's Looper, so the loader must be built on the
        // thread that should receive deliveries.
        this.mainHandler = new Handler();
        this.cache = cache;
        this.loaderTask = new IconLoaderTask(this);
        this.pendingQueue = new ArrayList();

        // Stored so that reloadIcons obtains the same array as the constructor.
        iconArrayResId = R.array.activity_icons;

        contextRef = new WeakReference(context);
        // context must not be null here.
        Resources resources = context.getResources();
        if (resources != null) {
            typedArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
        }
        // The thread is created here but not started.
        loaderThread = new Thread(loaderTask);
    }

    /**
     * Free resources held by typedArrayRef
     */
    public void recycleIcons() {
        if (typedArrayRef != null) {
            TypedArray typedArray = (TypedArray) typedArrayRef.get();
            if (typedArray != null) {
                // typedArrayRef still refers to the recycled array afterwards; reloadIcons
                // replaces it.
                typedArray.recycle();
            }
        }
    }
    
    /**
     * Recycle and reobtain the icon typed array.
     * 
     * @param resources {@link Resources}
     */
    public void reloadIcons(Resources resources) {
        // free resources, if any
        recycleIcons();
        
        if (resources != null) {
            // With null resources, the previous reference is kept.
            typedArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayResId));
        }
    }
    
}
