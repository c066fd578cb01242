/*
 * Clears showingTrackInfo on the Podcast3581 screen when the dialog this listener is attached to
 * is cancelled.
 */
package com.mivorio.dev86290.app236371;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
	final Podcast3581 podcast;

	InfoDialogCancelListener(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
