/*
 * Fills the track info from loaded metadata and shows the dialog. The title and description always
 * come from the item, while artist, album and year come from the metadata. The stream field stays
 * empty.
 */
package com.mivorio.dev86290.app236371;

final class TrackInfoResultHandler implements MetadataListener {
	final Podcast3581 podcast;
	final AudioItem item;

	TrackInfoResultHandler(Podcast3581 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(AudioMetadata metaData) {
		podcast.removeDialog(Podcast3581.DIALOG_ID_LOAD_TRACK_INFO);
		Podcast3581.resetTrackInfo(podcast);
		podcast.trackInfoTitle = item.getTitle();
		// Null metadata is not treated as an error: the three fields are blanked and the dialog
		// still opens.
		if (metaData != null) {
			podcast.trackInfoArtist = metaData.getArtist();
			podcast.trackInfoAlbum = metaData.getAlbum();
			podcast.trackInfoYear = metaData.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast3581.updateTrackInfoView(podcast);
		podcast.showingTrackInfo = true;
		Podcast3581.finishTrackInfoLoad(podcast);
		podcast.showDialog(Podcast3581.DIALOG_ID_TRACK_INFO);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
