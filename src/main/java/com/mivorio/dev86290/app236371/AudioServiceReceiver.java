/*
 * Relays audio-service broadcasts into the activity's UI: a state change refreshes the list
 * adapter, a position change moves the progress bar and current-time label, and an error shows its
 * message as the track title.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Kept for the receiver's lifetime; onReceive reads and writes its views and fields directly.
     */
    final Podcast3581 activity;

    public AudioServiceReceiver(Podcast3581 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        String action = aIntent.getAction();

        // Only react while the service plays this activity's playlist
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev86290.app236371.broadcast.STATE_CHANGED".equals(action)) {
                // The cast assumes the list adapter is a BaseAdapter; notifying it redraws the
                // rows for the new playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app236371.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.progressBar != null) {
                    // A missing extra defaults to 0, which resets the bar and shows zero elapsed
                    // time.
                    int seekPosition = aIntent.getIntExtra("com.mivorio.dev86290.app236371.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(seekPosition);
                    // The time view is looked up once and cached on the activity, but the layout
                    // may still lack it.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeView != null) {
                        String timeString = FormatUtils.formatMillis(seekPosition);
                        activity.currentTimeView.setText(timeString);
                    }
                }
            } else if ("com.mivorio.dev86290.app236371.broadcast.ERROR".equals(action)) {
                String errorMessage = aIntent.getStringExtra("com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
