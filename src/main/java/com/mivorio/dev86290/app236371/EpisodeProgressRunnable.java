/*
 * Polls the audio service each second while it plays, copying its position into the episode's seek
 * bar and time text.
 */
package com.mivorio.dev86290.app236371;

/**
 * Retrieves the current playback position from the AudioService and
 * updates the {@link SeekBar}.
 */
final class EpisodeProgressRunnable implements Runnable {
	final Podcast3581_Episode episode;

	EpisodeProgressRunnable(Podcast3581_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			final boolean serviceForCurrentPlaylist =
				episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
			// The position is shown only when the service holds this screen's playlist and track;
			// otherwise the seek bar keeps its value. A position of zero or below shows 0:00.
			final boolean serviceContainsTrack = serviceForCurrentPlaylist && 
				(episode.audioService.getTrackIndex() == episode.trackIndex); 
			if (serviceContainsTrack) {
				final int pos = episode.audioService.getPosition();
				if (pos > 0) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(FormatUtils.formatMillis(pos));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			// positionUpdater is re-posted after one second only while playing. When paused,
			// polling stops after this update.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}
