/*
 * Builds Playlist objects from settings gathered by chained setters. build gives an empty playlist
 * carrying the id, title, metadata and modes. expand turns the parallel track arrays into items
 * and marks the result EXPANDED. Both go through newPlaylist, so every setter applies to either
 * path. Expansion moves the volatile state from PENDING to RUNNING, then to DONE or ERROR. cancel
 * may come from another thread at any time, and once the state is CANCELLED, moveTo refuses every
 * later change, so a cancelled expansion returns null.
 */
package com.mivorio.dev86290.app236371;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes playlists. {@code new PlaylistExpander(context)} builds the empty playlist that names one
 * (id from its asset path, modes, item screen, owner screen); {@code new PlaylistExpander(id,
 * title)} expands one from the track arrays, one item per track. An expansion can be cancelled
 * from another thread.
 */
final class PlaylistExpander {

    private Context context;
    /**
     * Every playlist gets empty strings, not null, for the fields that no setter touched.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    private String author = "";
    private String artwork = "";
    private String category = "";
    private String itemClassName = "";
    private UpdateMode updateMode = UpdateMode.MANUAL;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * moveTo and cancel write this under the object's lock, while the is-methods and the expand
     * loop read it without the lock. Because it is volatile, a cancel from another thread is seen
     * at the next check.
     */
    private volatile TaskState state = TaskState.PENDING;

    /** The playlist's title is the app's name. */
    PlaylistExpander(Context context) {
        this.context = context;
        // This constructor needs a non-null context; the id stays empty until setAssetPath is
        // called.
        this.title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** An item read from the track arrays or a playlist file; its file is its id. */
    static AudioItem makeItem(String file, String title, String description, MediaSourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        // The file serves as both id and URL, so two items made from the same file share an id.
        builder.id = file;
        builder.url = file;
        builder.title = title;
        builder.description = description;
        builder.sourceType = type;
        return builder.build();
    }

    PlaylistExpander setAssetPath(String assetPath) {
        id = assetPath;
        return this;
    }

    /** The screen that owns the playlist. */
    PlaylistExpander setContext(Context context) {
        this.context = context;
        return this;
    }

    PlaylistExpander setUpdateMode(UpdateMode mode) {
        updateMode = mode;
        return this;
    }

    PlaylistExpander setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /** The class of the screen that shows one item. */
    PlaylistExpander setItemClassName(String className) {
        itemClassName = className;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    PlaylistExpander setArtwork(String artwork) {
        this.artwork = artwork;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    /** Parallel arrays: each track's file, title, description and MediaSourceType name. */
    PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /** The playlist without items, owned by the context's screen. */
    Playlist build() {
        Playlist playlist = newPlaylist(new ArrayList<AudioItem>());
        // Without a context the owner fields keep whatever Playlist gives them. Example: with a
        // Podcast3581 activity as the context, ownerName becomes Podcast3581 and ownerClassName is
        // that name with its package.
        if (context != null) {
            playlist.ownerClassName = context.getClass().getName();
            playlist.ownerName = context.getClass().getSimpleName();
        }
        return playlist;
    }

    /**
     * The playlist with one item per track; null when cancelled, or when the arrays differ in
     * length or name an unknown source type (state ERROR).
     */
    Playlist expand() {
        // This fails only when cancel came first.
        if (!moveTo(TaskState.RUNNING)) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // The file array sets the count. A shorter title, description or type array throws,
            // and a longer one is ignored. The cancel check stops the loop between items.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                // valueOf needs the exact name of an enum constant; any other text throws
                // IllegalArgumentException.
                items.add(makeItem(files[i], titles[i], descriptions[i], MediaSourceType.valueOf(types[i])));
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            // If a cancel has already arrived, the state stays CANCELLED; null is returned either
            // way.
            moveTo(TaskState.ERROR);
            return null;
        }
        // A cancel during the loop leaves the item list partial, and this check drops it rather
        // than returning a short playlist.
        if (!moveTo(TaskState.DONE)) {
            return null;
        }
        Playlist playlist = newPlaylist(items);
        playlist.setPlaylistState(PlaylistStatus.EXPANDED);
        return playlist;
    }

    private Playlist newPlaylist(List<AudioItem> items) {
        Playlist playlist = new Playlist(id, title, items);
        playlist.description = description;
        playlist.author = author;
        playlist.artwork = artwork;
        playlist.category = category;
        playlist.itemClassName = itemClassName;
        playlist.updateMode = updateMode;
        playlist.setShuffleMode(shuffleMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    /** Changes the state unless cancelled; true when it changed. */
    private synchronized boolean moveTo(TaskState next) {
        // CANCELLED is final: no later move, not even to DONE or ERROR, replaces it.
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}
