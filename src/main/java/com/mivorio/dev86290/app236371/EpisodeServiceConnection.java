/*
 * Connects the episode screen to the audio service and reconciles their playlists. With its own
 * playlist, the screen gives an empty service its playlist or adopts a matching one. A different
 * service playlist is replaced only when it is not preparing, playing or paused. The seek bar is
 * then reset if the service is paused on this same track. Without its own playlist, the screen may
 * adopt the service's. Disconnect clears the flag and the reference.
 */
package com.mivorio.dev86290.app236371;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast3581_Episode episode;

	EpisodeServiceConnection(Podcast3581_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			// syncSeekBar runs as soon as the service reference is set, before the playlists are
			// reconciled.
			episode.syncSeekBar();
			if (episode.playlist != null) {
				final Playlist audioPlaylist = episode.audioService.getPlaylist();
				if (audioPlaylist == null || audioPlaylist.size() == 0) {
					// start new playlist
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				} else {
					if (episode.playlist.matches(audioPlaylist)) {
						// existing playlist
						episode.playlist = audioPlaylist;
					} else {
						if (audioPlaylist.getPlaybackState() != PlaybackState.Preparing
								&& audioPlaylist.getPlaybackState() != PlaybackState.Playing
								&& audioPlaylist.getPlaybackState() != PlaybackState.Paused) {
							// start new playlist
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.refreshPlaylist();
						}
					}
				}
				episode.invalidateOptionsMenu();
				// After reconciliation, episode.playlist may be the service's own instance, so
				// getCurrentIndex reads the service's position. The reset needs that index to
				// equal trackIndex, a paused state and a matching current item.
				if (episode.audioService != null
						&& episode.playlist.getCurrentIndex() == episode.trackIndex
						&& episode.audioService.state == PlaybackState.Paused) {
					final AudioItem playlistTrack = episode.playlist.getCurrentItem();
					if (playlistTrack != null
							&& playlistTrack.matches(episode.audioService.getCurrentItem())) {
						episode.resetSeekBar();
					}
				}
			} else {
				// With no playlist of its own, adopts the service's playlist when the service is still
				// active and the owner matches this class by name, then loads its current track.
				final Playlist audioPlaylist = episode.audioService.getPlaylist();
				if (audioPlaylist != null && audioPlaylist.size() > 0
						&& episode.audioService.getStopReason() == AudioService.STOP_REASON_ACTIVE) {
					final String screenClassName = episode.getClass().getName();
					if (screenClassName.equals(audioPlaylist.getOwnerClassName())
							|| screenClassName.contains(audioPlaylist.getOwnerName())) {
						episode.playlist = audioPlaylist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
