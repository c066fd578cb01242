/*
 * Binds the Podcast3581 screen to the audio cache service. On connect it stores the service, asks
 * it to load the shared cache file, hands it to the list adapter and refreshes the controls. On
 * disconnect it clears the flag and the cache state, and removes the store from the adapter.
 */
package com.mivorio.dev86290.app236371;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection and disconnection from the AudioCacheService.
 * 
 */
final class AudioCacheConnection implements ServiceConnection {
	final Podcast3581 podcast;

	AudioCacheConnection(Podcast3581 activity) {
		podcast = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestCache(Podcast3581.CACHE_FILENAME);
		// The cache-ready flag is set only when the audio service is already connected and holds
		// this screen's playlist; otherwise it is left as it was.
		if (podcast.audioService != null
				&& podcast.playlist != null
				&& podcast.playlist.matches(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCacheReady(true);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(podcast.audioCacheService);
		}
		Podcast3581.refreshControls(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.audioCacheBound = false;
		Podcast3581.clearCacheState(podcast);
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast
				.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
