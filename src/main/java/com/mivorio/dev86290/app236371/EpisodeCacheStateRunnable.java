/*
 * Sets the episode screen's status text by priority: playing first, then paused, then the cache
 * state reported for the current file. It then always refreshes the download items.
 */
package com.mivorio.dev86290.app236371;

final class EpisodeCacheStateRunnable implements Runnable {
	final EpisodeAudioCacheServiceReceiver receiver;

	EpisodeCacheStateRunnable(EpisodeAudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.activity.audioService != null) {
			if (receiver.activity.audioService.isPlaying()) {
				receiver.activity.updateStatusText(CacheItemState.PLAYING);
			} else if (receiver.activity.audioService.isPaused()) {
				receiver.activity.updateStatusText(CacheItemState.PAUSED);
			} else if (receiver.activity.audioCacheService != null) {
				receiver.activity.updateStatusText(receiver.activity.audioCacheService.getState(receiver.activity.getCurrentFile()));
			}
		} else if (receiver.activity.audioCacheService != null) {
			receiver.activity.updateStatusText(receiver.activity.audioCacheService.getState(receiver.activity.getCurrentFile()));
		}
		receiver.activity.updateDownloadItems();
	}
}
