/*
 * Routes playback service broadcasts to a Podcast3581_Episode screen: state changes drive the play
 * and pause buttons, seek bar, blinking and status line, position updates move the seek bar and
 * are saved in the audio cache, a track change loads the new track, and errors show the ERROR
 * status while a service is bound.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playback service broadcasts to the screen.
 */
public class EpisodeAudioServiceReceiver extends  BroadcastReceiver {
    final Podcast3581_Episode activity;

    public EpisodeAudioServiceReceiver(Podcast3581_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app236371.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 0);
            // The check below needs all of these: player type 2 (a missing PLAYER_TYPE reads as 0
            // and fails), a playlist, a playing item in the extra, the playlist's current index
            // equal to the shown trackIndex, and that item matching the playlist's current item.
            AudioItem playingItem = intent.getParcelableExtra("com.mivorio.dev86290.app236371.extra.CURRENT_ITEM");
            // Only react when the broadcast concerns the track shown here.
            if (playerType == 2 && activity.playlist != null && playingItem != null
                    && activity.playlist.getCurrentIndex() == activity.trackIndex
                    && playingItem.matches(activity.playlist.getCurrentItem())) {
                // valueOf throws unless stateName is exactly a PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(stateName);
                // Only Playing passes true to updatePlayPauseButtons; every other state, Preparing
                // included, passes false.
                activity.updatePlayPauseButtons(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    activity.syncSeekBar();
                    activity.stopBlinking();
                    // The status shown is what getStatusOr returns for the current file with
                    // PLAYING passed in; Stopped below does the same with STOPPED.
                    activity.updateStatusText(activity.getStatusOr(activity.getCurrentFile(), CacheItemState.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    // Paused is the only state that starts blinking; Playing, Stopped and
                    // Preparing all stop it.
                    activity.startBlinking();
                    activity.updateStatusText(CacheItemState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    activity.resetSeekBar();
                    activity.stopBlinking();
                    activity.updateStatusText(activity.getStatusOr(activity.getCurrentFile(), CacheItemState.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    activity.stopBlinking();
                    if (activity.playlist != null) {
                        AudioItem newTrack = activity.playlist.getItem(activity.trackIndex);
                        if (newTrack != null && newTrack.isRemote()) {
                            // Buffering is shown only for a remote track the cache service does
                            // not report ready, or when no cache service is bound; otherwise
                            // Preparing leaves the status text unchanged.
                            if (activity.audioCacheService == null || !activity.audioCacheService.isReady(newTrack.getUri())) {
                                activity.setStatusText(activity.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The goto item is refreshed only on Playing, when the service's current index may
                // have moved.
                if (state == PlaybackState.Playing) {
                    activity.updateGotoTrackItem();
                }
            } else {
                // A broadcast for another player type or another track resets the screen to
                // stopped.
                activity.resetSeekBar();
                activity.updatePlayPauseButtons(false);
                activity.stopBlinking();
            }
        } else if ("com.mivorio.dev86290.app236371.broadcast.POSITION_CHANGED".equals(action)) {
            // Unlike STATE_CHANGED, this branch matches by file through isCurrentFile, not by
            // track index or player type.
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILE");

            // Each position update is also saved in the cache, so reopening the track resumes from
            // it.
            if (activity.isCurrentFile(fileUri)) {
                // A missing SEEK_POSITION reads as 0; the position is saved in the cache even when
                // there is no seek bar.
                int position = intent.getIntExtra("com.mivorio.dev86290.app236371.extra.SEEK_POSITION", 0);
                if (activity.getSeekBar() != null) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(FormatUtils.formatMillis(position));
                }
                if (activity.audioCacheService != null) {
                    activity.audioCacheService.putInt(fileUri, position);
                }
            }
        } else if ("com.mivorio.dev86290.app236371.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now-playing text changes are not shown on this screen.
        } else if ("com.mivorio.dev86290.app236371.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app236371.extra.TRACK_INDEX", -1);
            // The track is reloaded only when the index differs from the one shown.
            if (trackIndex != activity.trackIndex) {
                activity.loadTrack(trackIndex);
            }
        } else if ("com.mivorio.dev86290.app236371.broadcast.ERROR".equals(action)) {
            // Errors are shown only while the service is bound.
            if (activity.audioService != null) {
                 activity.updateStatusText(CacheItemState.ERROR);
           }
        }
    }
}
