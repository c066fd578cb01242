/*
 * Turns loaded stream statistics into the podcast screen's track info fields and shows the info
 * dialog. Missing or empty stats give only the item title. Otherwise the stream title is appended
 * after a blank line, and a multi-line status block is built from the listener counts and bitrate.
 */
package com.mivorio.dev86290.app236371;

/**
 * Listener for loaded stream information; shows the track info dialog with
 * the stream's statistics.
 */
final class TrackInfoCallback implements TrackInfoListener {
	final Podcast3581 podcast;
	final AudioItem item;

	TrackInfoCallback(Podcast3581 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(StreamStats stats) {
		// Dismisses the progress dialog and clears earlier track info; the info dialog is shown below.
		podcast.removeDialog(Podcast3581.DIALOG_ID_LOAD_TRACK_INFO);
		Podcast3581.resetTrackInfo(podcast);
		// The identity comparison treats only the exact object returned by StreamStats.empty() as
		// empty.
		if (stats == null || stats == StreamStats.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			final String separator = System.getProperty("line.separator");
			if (stats.getStreamTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + separator + separator
						+ stats.getStreamTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// A status of zero reads offline; any other value reads online. For example, status 1
			// with 5 current and 3 unique listeners gives the lines Status: online and Current
			// Listeners: 5 (3 unique).
			podcast.trackInfoShoutcast = (stats.getStatus() == 0 ? "Status: offline"
					: "Status: online")
					+ separator
					+ "Current Listeners: "
					+ stats.getCurrentListeners()
					+ " ("
					+ stats.getUniqueListeners()
					+ " unique)"
					+ separator
					+ "Peak Listeners: "
					+ stats.getPeakListeners()
					+ separator
					+ "Max Listeners: "
					+ stats.getMaxListeners()
					+ separator + "Bitrate: " + stats.getBitrate();
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3581.updateTrackInfoView(podcast);
		podcast.showingTrackInfo = true;
		Podcast3581.finishTrackInfoLoad(podcast);
		podcast.showDialog(Podcast3581.DIALOG_ID_TRACK_INFO);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
