/*
 * Walks the open playlist off the main thread and brings each cache entry in line with storage,
 * network and the playback service: stale cached flags are cleared, queued downloads start,
 * leftover playing entries are stopped and the current track gets its live state. It reads the
 * Podcast3581 screen's playlist, cache service and audio service fields directly, then on the main
 * thread asks that screen's list adapter to redraw.
 */
package com.mivorio.dev86290.app236371;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with playback state in the background. It returns true when any entry
 * changed, so the list is redrawn.
 */
final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Source of the playlist, cache service, audio service and list adapter; its fields are read
	 * again at each use, not captured at the start.
	 */
	final Podcast3581 podcast;

	public CacheUpdateTask(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		boolean changed = false;
		// With no playlist or no cache service the run does nothing and reports no change.
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			final String externalState = Environment.getExternalStorageState();
			// Read-only media also counts as mounted.
			final boolean externalStorageMounted =
					Environment.MEDIA_MOUNTED.equals(externalState)
							|| Environment.MEDIA_MOUNTED_READ_ONLY
									.equals(externalState);
			// Network and storage are sampled once per run, so every item in the loop sees the
			// same values.
			final boolean connected = NetworkUtils.isConnected(podcast);
			final AudioCacheService cacheItems = podcast.audioCacheService;
			if (podcast.audioService != null) {
				final boolean isServiceForCurrentPlaylist =
						podcast.playlist.matches(podcast.audioService.getPlaylist());
				// When the service holds another playlist, AudioItem.empty() is used, so no entry
				// here matches as current.
				final AudioItem currentItem =
					isServiceForCurrentPlaylist ? podcast.audioService.getCurrentItem()
							: AudioItem.empty();
				final int playlistSize = podcast.playlist.size();
				// Checks isCancelled before each item, so a cancelled task stops early.
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item == null) continue;
					final String file = item.getUri();
					final boolean isCurrentItem = item.matches(currentItem);
					if (cacheItems.containsKey(file)) {
						final CacheItem existing = cacheItems.getItem(file);
						// The cached flag is cleared unless external storage is mounted and the
						// file is busy.
						if (existing.isCached()) {
							boolean shouldUnmark = true;
							if (externalStorageMounted) {
								// isDownloaded is consulted only while media is mounted, so with
								// the card removed every entry marked cached is unmarked.
								if (podcast.isDownloaded(file)) {
									shouldUnmark = false;
								}
							}
							if (shouldUnmark) {
								cacheItems.putBoolean(file, false);
								changed = true;
							}
						}
						final CacheItemState status = existing.getState();
						// Queued items start downloading only when online, cacheable and not
						// local.
						if (connected && status == CacheItemState.QUEUED) {
							if (item.isCacheable() && !item.getSourceType().isLocal()) {
								// An offline run skips QUEUED entries entirely, because the
								// else-if below matches only PLAYING and STREAMING, so they wait
								// for a later run with a connection.
								cacheItems.requestDownload(item.getUri(), false, false);
							}
						} else if (status == CacheItemState.PLAYING || status == CacheItemState.STREAMING) {
							// For example, an entry still PLAYING after the service moved to
							// another track, or to another playlist, is set to STOPPED.
							if (!isServiceForCurrentPlaylist || !isCurrentItem) {
								cacheItems.putItem(file, CacheItemState.STOPPED);
								changed = true;
							}
						}
					}
					// The current item's state is then set from the live service: streaming,
					// playing or paused.
					if (isServiceForCurrentPlaylist && isCurrentItem) {
						// A current item that is neither playing nor paused keeps the state it
						// had; a playing item sets changed on every run, so the list redraws each
						// time while a track plays.
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								cacheItems.putItem(file, CacheItemState.STREAMING);
								changed = true;
							} else {
								cacheItems.putItem(file, CacheItemState.PLAYING);
								changed = true;
							}
						} else if (podcast.audioService.isPaused()) {
							cacheItems.putItem(file, CacheItemState.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// Without an audio service only the cached flags are reconciled; download and
				// playback states are left alone.
				final int playlistSize = podcast.playlist.size();
				for (int i = 0; i < playlistSize && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item == null) continue;
					final String file = item.getUri();
					if (cacheItems.containsKey(file)) {
						final CacheItem existing = cacheItems.getItem(file);
						if (existing.isCached()) {
							boolean shouldUnmark = true;
							if (externalStorageMounted) {
								if (podcast.isDownloaded(file)) {
									shouldUnmark = false;
								}
							}
							if (shouldUnmark) {
								cacheItems.putBoolean(file, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		return changed;
	}

	@Override
	protected final void onPostExecute(Boolean results) {
		// The adapter is refreshed only when something changed, and not after cancellation.
		if (!isCancelled() && results) {
			final BaseAdapter adapter = (BaseAdapter) podcast
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
