package com.mivorio.dev86290.app236371;

import android.widget.Toast;

final class TrackInfoNullPoster implements Runnable {
	final Podcast3581 podcast;

	TrackInfoNullPoster(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		// Dismisses dialog 3 and reports the failure with a long toast instead of the info dialog.
		Toast.makeText(podcast,
				"Unable to get track info for that item.",
				Toast.LENGTH_LONG).show();
	}
}
