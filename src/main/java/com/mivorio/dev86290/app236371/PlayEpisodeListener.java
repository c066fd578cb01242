/*
 * On a click, starts playback of the episode in its current playbackMode, then logs an analytics
 * event.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

/**
 * Handles 'Play' button clicks.
 * 
 */
final class PlayEpisodeListener implements View.OnClickListener {
	final Podcast3581_Episode episode;

	PlayEpisodeListener(Podcast3581_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		episode.playTrack(episode.playbackMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast3581");
	}
}
