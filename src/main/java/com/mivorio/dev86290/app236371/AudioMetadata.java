/*
 * An immutable set of tag strings copied from an AudioMetadataBuilder when it is constructed, so
 * later changes to the builder do not reach it.
 */
package com.mivorio.dev86290.app236371;

/**
 * Metadata read from an audio file; any value may be null when the file lacks it.
 */
public final class AudioMetadata {

    /**
     * Built from a builder with nothing set, so every value of this shared instance is null.
     */
    private static final AudioMetadata EMPTY = new AudioMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    AudioMetadata(AudioMetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
    }

    /**
     * @return the shared instance that stands for metadata that could not be read.
     */
    public static AudioMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
