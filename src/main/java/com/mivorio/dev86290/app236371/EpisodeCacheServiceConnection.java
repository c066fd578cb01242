/*
 * Connects the episode screen to the audio cache service. On connect it stores the service,
 * requests the cache file and refreshes the current track's cache status and the download items.
 * Disconnect clears both the flag and the reference.
 */
package com.mivorio.dev86290.app236371;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
	final Podcast3581_Episode episode;

	EpisodeCacheServiceConnection(Podcast3581_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		episode.cacheServiceBound = true;
		if (episode.audioCacheService != null) {
			episode.audioCacheService.requestCache("Podcast3581_cache.dat");
			if (episode.playlist != null) {
				final AudioItem item =
					episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.refreshCacheStatus(item.getUri());
					if (episode.audioService != null) {
						final boolean serviceForCurrentPlaylist =
								episode.playlist.matches(episode.audioService.getPlaylist());
						final boolean serviceContainsTrack =
								serviceForCurrentPlaylist
										&& episode.audioService.getTrackIndex()
												== episode.trackIndex;
						// Cache progress is updated when the audio service is absent or holds
						// another playlist or track. When the service holds this same track,
						// updateCacheProgress is skipped.
						if (!serviceContainsTrack) {
							episode.updateCacheProgress(item.getUri());
						}
					} else {
						episode.updateCacheProgress(item.getUri());
					}
				}
				episode.updateDownloadItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.audioCacheService = null;
	}
}
