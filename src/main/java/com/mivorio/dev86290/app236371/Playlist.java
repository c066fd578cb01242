/*
 * Keeps a playlist's items, details, current index and play modes; next and previous move the
 * index according to the repeat mode. Lookups by index return null for a bad index instead of
 * throwing. The whole object round-trips through a Parcel, with enums sent as their names. The
 * main constructor keeps the list it is given, while the PlaylistFile constructor copies the
 * file's items.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of audio items with the playlist's own details, the current track and the
 * play modes. Screens and the audio service pass it to each other as a Parcelable.
 */
public final class Playlist implements Parcelable {

    /**
     * Creator that Android's Parcelable mechanism requires to rebuild playlists from a Parcel.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    final String id;
    final String title;
    /**
     * Optional details start as empty strings rather than null.
     */
    String description = "";
    String author = "";
    String artwork = "";
    String category = "";
    /** The asset folder of the playlist's files: the id's part before its last '/'. */
    final String folder;
    String ownerClassName = "";
    String ownerName = "";
    String itemClassName = "";
    UpdateMode updateMode = UpdateMode.MANUAL;
    private final List<AudioItem> items;
    /**
     * Starts at -1; next from there goes to index 0.
     */
    private int currentIndex = -1;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private PlaylistStatus playlistState = PlaylistStatus.UNKNOWN;

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        // e.g. id "music/rock/list" gives folder "music/rock"; no slash, or only one at index 0,
        // gives "".
        int slash = id.lastIndexOf('/');
        this.folder = slash > 0 ? id.substring(0, slash) : "";
        // Kept as given, so changes made through the caller's reference show in this playlist.
        this.items = items;
    }

    /** The playlist kept in a loaded playlist file. */
    Playlist(PlaylistFile file, Context context) {
        // Copies the file's items, so the two lists change independently, then marks the state
        // FRESH.
        this(file.id, file.title, new ArrayList<AudioItem>(file.items));
        playlistState = PlaylistStatus.FRESH;
    }

    private Playlist(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a new field must go in the
        // same place on both sides.
        this(in.readString(), in.readString(), in.createTypedArrayList(AudioItem.CREATOR));
        description = in.readString();
        author = in.readString();
        artwork = in.readString();
        category = in.readString();
        ownerClassName = in.readString();
        ownerName = in.readString();
        itemClassName = in.readString();
        // valueOf throws on a name the enum lacks, so a parcel from an enum with different names
        // fails here.
        updateMode = UpdateMode.valueOf(in.readString());
        currentIndex = in.readInt();
        playbackState = PlaybackState.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        shuffleMode = ShuffleMode.valueOf(in.readString());
        playlistState = PlaylistStatus.valueOf(in.readString());
    }

    /** True when the app ships the track arrays that a playlist is expanded from. */
    public static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Podcast3581_track_files).length > 0;
    }

    /**
     * Called before the state of the service's playlist is merged into a new one. Playlists share
     * no state, so there is nothing to prepare.
     */
    public static void beginMerge() {
    }

    /** Same playlist: both have the same id. */
    public boolean matches(Playlist other) {
        // Compares ids only, so playlists with the same id but different items match.
        return other != null && id.equals(other.id);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getCategory() {
        return category;
    }

    public String getFolder() {
        return folder;
    }

    public String getOwnerClassName() {
        return ownerClassName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null when the index is not valid. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The uri of the item at index, or null when the index is not valid. */
    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** Index of the first item that is the same as item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // No range check: any index is stored, and the getters then treat an invalid one as no
        // current item.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // False for -1 or any out-of-range value, even if currentIndex holds it.
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track and returns its index. At the end, ALL_TRACKS wraps to the first
     * track; otherwise -1 is returned and the current track stays. A track that ends under
     * ONE_TRACK repeats.
     */
    public int next(SkipReason reason) {
        // An empty playlist returns -1 and leaves currentIndex alone.
        if (items.isEmpty()) {
            return -1;
        }
        // Only a track that ended on its own repeats; a MANUAL skip moves on. e.g. at index 1
        // under ONE_TRACK, an ended track returns 1.
        if (reason != SkipReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        int index = currentIndex + 1;
        // e.g. 3 items at index 2: index 3 is past the end, so ALL_TRACKS goes to 0; other modes
        // return -1 and keep index 2.
        if (index >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return -1;
            }
            index = 0;
        }
        // Stored only here, on a real move.
        currentIndex = index;
        return index;
    }

    /**
     * Moves to the previous track and returns its index. Before the first track, ALL_TRACKS wraps
     * to the last one; otherwise the first track is kept.
     */
    public int previous() {
        if (items.isEmpty()) {
            return -1;
        }
        // e.g. at index 0 (or -1), the index below 0 becomes the last item under ALL_TRACKS and 0
        // otherwise.
        int index = currentIndex - 1;
        if (index < 0) {
            index = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = index;
        return index;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    /** Where the playlist came from: expanded, loaded fresh from its file, and so on. */
    public PlaylistStatus getPlaylistState() {
        return playlistState;
    }

    public void setPlaylistState(PlaylistStatus state) {
        playlistState = state;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        // Items go third, after id and title, to match the private constructor's this(...) call.
        out.writeTypedList(items);
        out.writeString(description);
        out.writeString(author);
        out.writeString(artwork);
        out.writeString(category);
        out.writeString(ownerClassName);
        out.writeString(ownerName);
        out.writeString(itemClassName);
        // Enums are written by name for valueOf on the read side.
        out.writeString(updateMode.name());
        out.writeInt(currentIndex);
        out.writeString(playbackState.name());
        out.writeString(repeatMode.name());
        out.writeString(shuffleMode.name());
        out.writeString(playlistState.name());
    }
}
