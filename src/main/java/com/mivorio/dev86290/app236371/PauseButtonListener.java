/*
 * Click listener that pauses the episode screen's playback, whichever view was clicked.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

final class PauseButtonListener implements View.OnClickListener {
	final Podcast3581_Episode episode;

	PauseButtonListener(Podcast3581_Episode activity) {
		this.episode = activity;
	}

	@Override
	public final void onClick(View view) {
		episode.pausePlayback();
	}
}
