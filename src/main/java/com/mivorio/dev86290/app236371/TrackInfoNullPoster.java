package com.mivorio.dev86290.app236371;

import android.widget.Toast;

final class TrackInfoNullPoster implements Runnable {
	final Podcast3581 podcast;

	TrackInfoNullPoster(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(Podcast3581.DIALOG_ID_LOAD_TRACK_INFO);
		// Dismisses the progress dialog and reports the failure with a long toast instead of the info dialog.
		Toast.makeText(podcast,
				"Unable to get track info for that item.",
				Toast.LENGTH_LONG).show();
	}
}
