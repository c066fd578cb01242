/*
 * Reacts to the playlist manager's broadcasts on behalf of the Podcast3581 screen. A loaded or
 * expanded playlist carried in the intent replaces the screen's playlist. It gets repeat off and
 * the screen's shuffle mode, and the list and menu are updated. It is also handed to the audio
 * service when that service had no playlist or was playing the same one. A not-loaded broadcast
 * makes the screen expand a playlist instead. The end of an expansion, whether EXPANDED or
 * ERROR_EXPANDING, hides the refresh indicator.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast3581 activity;

    public PlaylistManagerReceiver(Podcast3581 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        String action = aIntent.getAction();
        if ("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the playlist is replaced, so it compares the service's
            // playlist with the one the screen showed until now. A service with no playlist counts
            // as playing ours.
            boolean isPlayingOurPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = (Playlist) aIntent.getParcelableExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.restoreListView(activity.getListView());
                // Only a loaded playlist is saved here; the expanded branch below does not save.
                activity.savePlaylist();
                if (isPlayingOurPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlayingOurPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = (Playlist) aIntent.getParcelableExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.restoreListView(activity.getListView());
                if (isPlayingOurPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                activity.invalidateOptionsMenu();
            }
            // This runs even when the intent carries no playlist, so the indicator is hidden after
            // every EXPANDED broadcast.
            activity.hideRefreshIndicator();
        } else if ("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev86290.app236371.Podcast3581.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = aIntent.getStringExtra("com.mivorio.dev86290.app236371.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The extra must hold the exact name of a PlaylistStatus; every status other than
                // ERROR_EXPANDING is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshIndicator();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
