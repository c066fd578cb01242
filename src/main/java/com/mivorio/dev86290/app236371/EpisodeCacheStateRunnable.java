package com.mivorio.dev86290.app236371;

final class EpisodeCacheStateRunnable implements Runnable {
	final Podcast3581_Episode$AudioCacheServiceReceiver receiver;

	EpisodeCacheStateRunnable(Podcast3581_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		// Live playing or paused state takes priority. The cache status is used only when the
		// service is idle or absent.
		if (receiver.activity.audioService != null) {
			if (receiver.activity.audioService.isPlaying()) {
				Podcast3581_Episode.updateStatusText(receiver.activity, CacheItemState.PLAYING);
			} else if (receiver.activity.audioService.isPaused()) {
				Podcast3581_Episode.updateStatusText(receiver.activity, CacheItemState.PAUSED);
			} else if (receiver.activity.audioCacheService != null) {
				Podcast3581_Episode.updateStatusText(receiver.activity, 
						receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentFile()));
			}
		} else if (receiver.activity.audioCacheService != null) {
			Podcast3581_Episode.updateStatusText(receiver.activity,
					receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentFile()));
		}
		// Download items are refreshed in every case.
		receiver.activity.updateDownloadItems();
	}
}
