package com.mivorio.dev86290.app236371;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single category item.
 * 
 */
final class MediaCategory {

    /**
     * Parent collection.
     */
    final MediaCollection owner;
       
    /**
     * Title for the item.
     */
    String title;
    /**
     * Subtitle for the item.
     */
    String subtitle;
    /**
     * Image url for the media item.
     */
    String imageUrl;
    /**
     * Media description.
     */
    String description;

    /**
     * Child items of the category.
     */
    List children;
    
    /**
     * Set initial values.
     */
    MediaCategory(MediaCollection owner) {
        this.owner = owner;
        // Empty strings and an empty list instead of null, so readers need no null checks until a
        // field is reassigned.
        title = "";
        subtitle = "";
        imageUrl = "";
        description = "";
        children = new ArrayList();
    }
    
}
