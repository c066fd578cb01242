package com.mivorio.dev86290.app236371;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
	final Podcast3581_Episode episode;

	PlayButtonListener(Podcast3581_Episode activity) {
		this.episode = activity;
	}

	@Override
	public final void onClick(View view) {
		// A click calls pausePlayback.
		episode.pausePlayback();
	}
}
