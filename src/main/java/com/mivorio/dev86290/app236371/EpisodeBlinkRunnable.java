package com.mivorio.dev86290.app236371;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
	final Podcast3581_Episode episode;

	EpisodeBlinkRunnable(Podcast3581_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.blinkVisible) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			// Toggles on each run, so repeated posts blink the time text; blinkVisible holds the
			// blink phase.
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
