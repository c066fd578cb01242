/*
 * Turns the audio cache service's broadcasts into changes on a Podcast3581 screen. A status change
 * and a finished cache load redraw the list. A finished or already present download may start
 * playback, and a deleted file that belongs to the playlist shows a toast. Tracks are found by uri
 * in the screen's playlist, and a uri not in it, or a missing playlist, leaves everything as it
 * was. The receiver reads and replaces the screen's fields directly: playlist, audioService and
 * cacheUpdateTask.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose list, playlist and bound audio service this receiver acts on.
     */
    final Podcast3581 activity;

    public AudioCacheServiceReceiver(Podcast3581 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        String action = aIntent.getAction();
        if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // A screen with no list adapter yet is left as it is.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev86290.app236371.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The cache has just stored the track or found it in the local cache
            String audioUri = aIntent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (audioUri != null && audioUri.length() > 0) {
                // Look-up the track
                int trackIndex = activity.playlist != null ? activity.playlist.indexOfUri(audioUri) : -1;
                if (trackIndex != -1) {
                    // Only a broadcast carrying EXTRA_AUTOPLAY set to true plays the track;
                    // without it the download changes nothing on the screen.
                    boolean playAfterPinning = aIntent.getBooleanExtra(Podcast3581.EXTRA_AUTOPLAY, false);
                    if (playAfterPinning) {
                        if (activity.audioService != null) {
                            // The bound service gets this playlist and is brought in line with it
                            // before PLAY is sent, so the TRACK_INDEX below indexes the same
                            // playlist that AudioService.play reads.
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.update();
                            activity.audioService.setActive(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev86290.app236371.audio.action.PLAY").setPackage(activity.getPackageName());
                        playIntent.putExtra("com.mivorio.dev86290.app236371.extra.TRACK_INDEX", trackIndex);
                        // Player type 2 is the same value that AudioService.getDefaultPlayerType
                        // returns.
                        playIntent.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
                        // The PLAY intent is sent whether or not audioService is bound, and it is
                        // addressed to this package only.
                        activity.startService(playIntent);
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.DELETED".equals(action)) {
            String audioUri = aIntent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (audioUri != null && audioUri.length() > 0) {
                // Tell the user if the deleted track is in the current playlist
                if (activity.playlist != null && activity.playlist.indexOfUri(audioUri) != -1) {
                    // The toast is shown on the screen, and its text comes from the broadcast's
                    // context.
                    Toast.makeText(activity, aContext.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = aIntent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            // Only the load of Podcast3581.CACHE_FILENAME counts; loads of other cache files are
            // ignored here.
            if (filename != null && filename.equals(Podcast3581.CACHE_FILENAME)) {
                // A new task is made for every load, and it replaces the screen's reference to any
                // earlier one.
                activity.cacheUpdateTask = new CacheUpdateTask(activity);
                if (activity.cacheUpdateTask != null) {
                    activity.cacheUpdateTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
