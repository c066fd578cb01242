package com.mivorio.dev86290.app236371;

/**
 * Represents an icon request in the IconLoader pending queue.
 * 
 */
final class IconRequest {
    
    /**
     * The loader that owns this request.
     */
    final IconLoader owner;

    /**
     * The callback to be executed when icon is loaded.
     */
    public DrawableLoadListener callback;
    
    /**
     * The index of the icon in the icon typed array.
     */
    public int iconIndex;

    /**
     * @param owner {@link IconLoader}, the owner of this request.
     */
    IconRequest(IconLoader owner) {
        // callback stays null and iconIndex stays 0 until the creator assigns them; with a null
        // callback, delivery does nothing.
        this.owner = owner;
    }
    
}
