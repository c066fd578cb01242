/*
 * Holds the mutable cache record for one audio file; the fields are package-private so the cache
 * code in this package updates them in place, while other code reads only the state and the cached
 * flag.
 */
package com.mivorio.dev86290.app236371;

/**
 * One entry of the audio cache: its state, the saved playback position in milliseconds, the path
 * of the cached file and whether that file is downloaded.
 */
public final class CacheItem {

    CacheItemState state;
    int position;
    String path;
    boolean cached;

    CacheItem(CacheItemState state, int position, String path, boolean cached) {
        this.state = state;
        this.position = position;
        this.path = path;
        this.cached = cached;
    }

    /**
     * An entry with no state, no saved position (-1), no path and no cached file.
     */
    public static CacheItem empty() {
        return new CacheItem(CacheItemState.NONE, -1, "", false);
    }

    public CacheItemState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }
}
