package com.mivorio.dev86290.app236371;

import android.graphics.drawable.Drawable;

/**
 * A DrawableCache instance can load and retain drawables as an in-memory
 * cache.
 * 
 */
public interface DrawableCache {

    /**
     * Return the drawable cached for the key, or {@code null} if the drawable does
     * not exist in the cache.
     * 
     * @param key the drawable's key.
     * @return {@link Drawable}, the drawable retained under the provided key.
     */
    public Drawable getDrawable(int key);

    /**
     * Set the drawable to be retained under the provided key.
     * 
     * @param key the drawable's key.
     * @param drawable {@link Drawable}, to be retained in the cache.
     */
    public void putDrawable(int key, Drawable drawable);
    
    /**
     * Does the cache contain a drawable under the key.
     * @param key the drawable's key.
     * @return {@code true} if a drawable is cached under the key.
     */
    public boolean containsDrawable(int key);
}
