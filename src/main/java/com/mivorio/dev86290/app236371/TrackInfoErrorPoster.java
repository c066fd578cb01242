/*
 * Shows the track info dialog with only the item's title and description when loading fails. It
 * dismisses the progress dialog, clears earlier info and blanks the artist, album, year and stream
 * fields, then updates the view and opens the dialog.
 */
package com.mivorio.dev86290.app236371;

final class TrackInfoErrorPoster implements Runnable {
		final Podcast3581 podcast;
		final AudioItem item;

		TrackInfoErrorPoster(Podcast3581 podcast, AudioItem item) {
			this.podcast = podcast;
			this.item = item;
		}

		@Override
		public final void run() {
			podcast.removeDialog(Podcast3581.DIALOG_ID_LOAD_TRACK_INFO);
			Podcast3581.resetTrackInfo(podcast);
			// Here finishTrackInfoLoad runs before the fields are set; the success handlers call it
			// after updateTrackInfoView.
			Podcast3581.finishTrackInfoLoad(podcast);
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
			podcast.trackInfoShoutcast = "";
			podcast.trackInfoDescription = item.getDescription();
			Podcast3581.updateTrackInfoView(podcast);
			podcast.showingTrackInfo = true;
			podcast.showDialog(Podcast3581.DIALOG_ID_TRACK_INFO);
			Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
		}
	}
