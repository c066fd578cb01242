/*
 * Clears showingTrackInfo on the Podcast3581 screen when any button of its dialog is clicked;
 * which button is not checked.
 */
package com.mivorio.dev86290.app236371;

import android.content.DialogInterface;

final class InfoDialogOkListener implements DialogInterface.OnClickListener {
		final Podcast3581 podcast;

		InfoDialogOkListener(Podcast3581 podcast) {
			this.podcast = podcast;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			podcast.showingTrackInfo = false;
		}
	}
