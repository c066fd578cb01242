/*
 * Keeps the Podcast3581 screen and the bound audio service in step. On connect it stores the
 * service and then either gives an empty service the screen's playlist, or, when the playlists
 * match, adopts the service's playlist object so both share one instance. In both cases it
 * reselects the current track and refreshes the controls. The options menu is rebuilt on every
 * connect. Disconnect only clears the bound flag and keeps the service reference.
 */
package com.mivorio.dev86290.app236371;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection and disconnection from the AudioService.
 * 
 */
final class AudioServiceConnection implements ServiceConnection {
	final Podcast3581 podcast;

	AudioServiceConnection(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		podcast.audioServiceBound = true;
		Podcast3581.refreshPlaylistState();
		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist audioPlaylist = podcast.audioService.getPlaylist();
			// A missing or empty service playlist is replaced. A different, non-empty one is left
			// alone and no track is selected.
			if (audioPlaylist == null || audioPlaylist.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refreshPlaylist();
				podcast.audioService.selectTrack(Podcast3581.getCurrentTrackIndex());
			} else {
				if (podcast.playlist.matches(audioPlaylist)) {
					podcast.playlist = audioPlaylist;
					podcast.audioService.refreshPlaylist();
					podcast.audioService.selectTrack(Podcast3581.getCurrentTrackIndex());
					final PlaylistAdapter adapter = (PlaylistAdapter) podcast
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(audioPlaylist);
					}
				}
			}
			Podcast3581.refreshControls(podcast);
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioServiceBound = false;
	}
}
