/*
 * Reacts only to drags made by the user. It seeks the audio service when the service holds this
 * episode's track, updates the shown time and saves the position for the current file in the cache
 * service.
 */
package com.mivorio.dev86290.app236371;

import android.widget.SeekBar;

/**
 * Updates the current playback position of the AudioService and AudioCacheService
 * as the {@link SeekBar} is dragged.
 * 
 */
final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast3581_Episode episode;

	EpisodeSeekListener(Podcast3581_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			final boolean serviceForCurrentPlaylist =
					episode.playlist != null
							&& episode.playlist.matches(episode.audioService.getPlaylist());
			final boolean serviceContainsTrack =
					serviceForCurrentPlaylist
							&& episode.audioService.getTrackIndex() == episode.trackIndex;
			if (serviceContainsTrack) {
				episode.audioService.seekTo(progress);
			}
			// The time text and the saved position are updated even when the service holds another
			// playlist or track, in which case no seek is made.
			episode.setCurrentTime(FormatUtils.formatMillis(progress));
			if (episode.audioCacheService != null) {
				episode.audioCacheService.putInt(episode.getCurrentFile(),
						progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
