package com.mivorio.dev86290.app236371;

/**
 * A builder implementation for AudioItem instances.
 * 
 */
public final class AudioItemBuilder {

    /**
     * A unique identifier for the media item.
     */
    String id;
    /**
     * The url of the media item.
     */
    String url;
    /**
     * The display title for the media item.
     */
    String title;
    /**
     * The type of the media item source.
     */
    MediaSourceType sourceType;
    /**
     * The display artist for the media item.
     */
    String artist;
    /**
     * The album for the media item.
     */
    String album;
    /**
     * The album art for the media item.
     */
    String artwork;
    /**
     * The duration for the media item.
     */
    int duration;
    /** The description and release date for the media item. */
    String description = "";
    String date = "";

    /**
     * Initialize with default empty strings.
     */
    public AudioItemBuilder() {
        // Non-null defaults, so an item built without changes has empty strings, a URI source and
        // duration 0.
        this.id = "";
        this.url = "";
        this.title = "";
        this.sourceType = MediaSourceType.URI;
        this.artist = "";
        this.album = "";
        this.artwork = "";
        this.duration = 0;
    }
    
    /**
     * Create a builder based on an existing AudioItem.
     * @param item {@link AudioItem} to copy values from.
     */
    public AudioItemBuilder(AudioItem item) {
        // item must not be null; every field is read directly from it.
        this.id = item.id;
        this.url = item.url;
        this.title = item.title;
        this.sourceType = item.sourceType;
        this.artist = item.artist;
        this.album = item.album;
        this.artwork = item.artwork;
        this.duration = item.duration;        
        this.description = item.description;
        this.date = item.date;
    }
    
    /**
     * Builds a new AudioItem instance based on builder state.
     * @return {@link AudioItem}.
     */
    public AudioItem build() {
        // Passes the builder itself, so fields changed on the builder before this call end up in
        // the item.
        return new AudioItem(this);
    }
    
}
