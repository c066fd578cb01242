/*
 * Collects tag values through chained setters that each return the builder; build then copies them
 * into a new AudioMetadata, and any value never set stays null. The fields are package-private
 * because the AudioMetadata constructor reads them directly.
 */
package com.mivorio.dev86290.app236371;

/**
 * Builds {@link AudioMetadata} from the values a metadata reader returns.
 */
public final class AudioMetadataBuilder {

    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    public AudioMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    public AudioMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public AudioMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    public AudioMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    public AudioMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public AudioMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    public AudioMetadata build() {
        // Each call makes a new instance, so one builder can produce several.
        return new AudioMetadata(this);
    }
}
