package com.mivorio.dev86290.app236371;

/**
 * The listener interface for objects that wish to be notified 
 * when a cached item status changes.
 * 
 */
public interface CacheListener {

    /**
     * Called when a cached item's state changes.
     * @param key {@link String}, identifies the item.
     * @param state {@link CacheItemState} the new item state.
     */
    public void onItemStatusChanged(String key, CacheItemState state);
    
}
