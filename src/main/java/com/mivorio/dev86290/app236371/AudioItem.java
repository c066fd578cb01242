/*
 * Holds one playlist entry as final fields, copied from an AudioItemBuilder or read back from a
 * Parcel, and answers what kind of source it is through its MediaSourceType. Items are compared by
 * id alone, so two items with the same id but different urls or titles count as the same track.
 * AudioService relies on that comparison to decide whether a PLAY is for the track it is already
 * on.
 */
package com.mivorio.dev86290.app236371;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode or stream of a playlist: where its media is, what kind of source it is, and the
 * text shown for it. Immutable; an AudioItemBuilder makes changed copies.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    /**
     * One shared instance that empty() returns; since the fields are final, every caller can hold
     * it.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String url;
    final String title;
    final MediaSourceType sourceType;
    final String artist;
    final String album;
    final String artwork;
    /** Length in seconds, 0 when unknown. */
    final int duration;
    final String description;
    final String date;

    AudioItem(AudioItemBuilder builder) {
        id = builder.id;
        url = builder.url;
        title = builder.title;
        sourceType = builder.sourceType;
        artist = builder.artist;
        album = builder.album;
        artwork = builder.artwork;
        duration = builder.duration;
        description = builder.description;
        date = builder.date;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. sourceType arrives as its enum
     * name, and a name that is not a MediaSourceType constant makes valueOf throw
     * IllegalArgumentException.
     */
    AudioItem(Parcel in) {
        id = in.readString();
        url = in.readString();
        title = in.readString();
        sourceType = MediaSourceType.valueOf(in.readString());
        artist = in.readString();
        album = in.readString();
        artwork = in.readString();
        duration = in.readInt();
        description = in.readString();
        date = in.readString();
    }

    /** The item with empty fields, which matches no item from a playlist. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are items and have the same id. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // The ids are compared with equals, so a's id must not be null; a null id in b just makes
        // the items differ.
        return a != null && b != null && a.id.equals(b.id);
    }

    public boolean matches(AudioItem other) {
        return isSame(this, other);
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return url;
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

    public String getDescription() {
        return description;
    }

    /** The release date as written in the source, empty when unknown. */
    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public MediaSourceType getSourceType() {
        return sourceType;
    }

    /** Fetched over the network: a remote file or a live stream. */
    public boolean isRemote() {
        return !sourceType.isLocal();
    }

    public boolean isAsset() {
        return sourceType == MediaSourceType.ASSET;
    }

    public boolean isLocalFile() {
        return sourceType == MediaSourceType.LOCAL_FILE;
    }

    public boolean isLiveStream() {
        return sourceType.isLiveStream();
    }

    /** Only remote files can be downloaded to the cache; a live stream has no end. */
    public boolean isCacheable() {
        // AudioService asks the audio cache for a downloaded copy only when this is true; every
        // other remote item is streamed.
        return sourceType == MediaSourceType.URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeString accepts null for the text fields, but sourceType must be set because its
        // name() is written.
        out.writeString(id);
        out.writeString(url);
        out.writeString(title);
        out.writeString(sourceType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artwork);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
    }
}
