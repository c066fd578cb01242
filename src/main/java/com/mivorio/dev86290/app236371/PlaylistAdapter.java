/*
 * Feeds the episode list view from a Playlist, one row per item, and reuses row views. Each row's
 * status comes from getState. The cache store's state for the item's URI comes first. Only when
 * that state is NONE does the row at the playlist's current index show playing, streaming or
 * paused, taken from the playlist's playback state. Replacing the playlist or the store redraws
 * every row.
 */
package com.mivorio.dev86290.app236371;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the episode list: one per playlist item, showing its title and its cache state, or
 * its playing state while it is the playlist's current track.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final Podcast3581 activity;
    private Playlist playlist;
    private CacheStore cacheStore;

    /**
     * The cache service is taken as the store that row states are read from.
     */
    PlaylistAdapter(Podcast3581 activity, Playlist playlist, AudioCacheService cacheService) {
        this.activity = activity;
        this.playlist = playlist;
        this.cacheStore = cacheService;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The store that row states are read from; null when there is none. */
    void setCacheStore(CacheStore store) {
        cacheStore = store;
        notifyDataSetChanged();
    }

    /** Sets the listener of the cache store's state changes; null removes it. */
    void setCacheListener(CacheListener listener) {
        // With no store set this does nothing. The listener goes only to the store set now, so a
        // later setCacheStore does not carry it over.
        if (cacheStore != null) {
            cacheStore.addListener(listener);
        }
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the row and not the item when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place; a row is inflated only when none is passed in.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.playlist_item, parent, false);
        }
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.title_text)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.status_text)).setText(getState(position, item).getLabel(activity));
        return row;
    }

    private CacheItemState getState(int position, AudioItem item) {
        CacheItemState state = cacheStore != null ? cacheStore.getState(item.getUri()) : CacheItemState.NONE;
        // Example: a remote current item with no cache state shows STREAMING while playing and
        // PAUSED when paused. In any other playback state it stays NONE. Any cache state other
        // than NONE wins, even for the current item.
        if (state == CacheItemState.NONE && playlist.isCurrentIndex(position)) {
            PlaybackState playback = playlist.getPlaybackState();
            if (playback == PlaybackState.Playing) {
                state = item.isRemote() ? CacheItemState.STREAMING : CacheItemState.PLAYING;
            } else if (playback == PlaybackState.Paused) {
                state = CacheItemState.PAUSED;
            }
        }
        return state;
    }
}
