/*
 * One blink step for the current-time view of a Podcast3581 screen: each run shows or hides the
 * view from the shared blinkVisible flag, and does nothing, not even the flip, while the view is
 * null.
 */
package com.mivorio.dev86290.app236371;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Podcast3581 podcast;

	BlinkRunnable(Podcast3581 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.blinkVisible) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag flips on every run, so repeated posts toggle the time view between visible
			// and invisible.
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
