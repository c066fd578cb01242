/*
 * Restores the vertical position of a track-info ScrollView for a Podcast3581, reading the stored
 * offset when run rather than when built, so the latest value wins.
 */
package com.mivorio.dev86290.app236371;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Podcast3581 podcast;
	final ScrollView scroller;

	ScrollToRunnable(Podcast3581 podcast, ScrollView scroller) {
		this.podcast = podcast;
		this.scroller = scroller;
	}

	@Override
	public final void run() {
		// Scrolls to the stored trackInfoScrollY offset, with the horizontal offset fixed at 0.
		scroller.scrollTo(0, podcast.trackInfoScrollY);
	}
}
