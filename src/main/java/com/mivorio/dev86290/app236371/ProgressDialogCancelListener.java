package com.mivorio.dev86290.app236371;

import android.content.DialogInterface;

/**
 * Handles cancelling of the 'loading track information' progress dialog.
 * 
 */
final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	final Podcast3581 podcast;

	ProgressDialogCancelListener(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing without a load task. Otherwise it interrupts the task and clears partial
		// info before dismissing the progress dialog.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			Podcast3581.finishTrackInfoLoad(podcast);
			Podcast3581.resetTrackInfo(podcast);
			podcast.removeDialog(Podcast3581.DIALOG_ID_LOAD_TRACK_INFO);
		}
	}
}
