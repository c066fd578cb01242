/*
 * Refreshes the Podcast3581 screen's progress bar and elapsed-time text from the audio service's
 * position in milliseconds. While the service plays, it posts the screen's progressUpdater to run
 * again.
 */
package com.mivorio.dev86290.app236371;

final class ProgressUpdater implements Runnable {
	final Podcast3581 podcast;

	ProgressUpdater(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		// With no service bound, nothing happens and the updates stop.
		if (podcast.audioService != null) {
			if (podcast.progressBar != null) {
				final int pos = podcast.audioService.getPosition();
				// A position of -1 is shown as 0:00, while the bar still receives the value
				// returned.
				if (pos != -1) {
					podcast.progressBar.setProgress(pos);
					Podcast3581.setCurrentTime(podcast, FormatUtils.formatMillis(pos));
				} else {
					podcast.progressBar.setProgress(pos);
					Podcast3581.setCurrentTime(podcast, "0:00");
				}
				if (podcast.audioService.isPlaying()) {
					// Reposts itself every 1000 ms only while playing; pausing or stopping ends
					// the updates.
					podcast.progressBar.postDelayed(podcast.progressUpdater, 1000);
				}
			} else {
				// Without a progress bar the position is not read and nothing is posted again.
				Podcast3581.refreshPlaylistState();
			}
		}
	}
}
