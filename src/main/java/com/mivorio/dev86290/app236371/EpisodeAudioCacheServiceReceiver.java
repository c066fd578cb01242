/*
 * Routes the audio cache service's broadcasts, by action string, to a Podcast3581_Episode screen:
 * reloads and progress refresh its download menu items, finished downloads hide the progress bar,
 * record the new state and may start playback, and deletions, cancellations, errors and status
 * changes update the status line. It reads and writes the activity's fields directly, among them
 * downloadProgress, audioCacheService, playlist, audioService and handler.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Applies cache service broadcasts to the screen. Every branch acts only when the broadcast's file
 * equals the shown track's file; others are ignored.
 */
public class EpisodeAudioCacheServiceReceiver extends  BroadcastReceiver {
   final Podcast3581_Episode activity;

    public EpisodeAudioCacheServiceReceiver(Podcast3581_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action matching none of the strings, a null action included, falls through every
        // branch and is ignored.
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILENAME");
            // Only reloads of this screen's cache file refresh the menu.
            if (filename != null && filename.equals("Podcast3581_cache.dat")) {
                activity.updateDownloadItems();
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                      // A download in progress refreshes only the menu items; the status text is
                      // left as it is.
                      activity.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app236371.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // ALREADY_IN_CACHE takes exactly the path of a finished download, so a file that was
            // already cached can also trigger autoplay.
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // The download bar is hidden once the file is available.
                    if (activity.downloadProgress == null) {
                        // The bar is looked up once and kept in the activity field, so later
                        // broadcasts reuse it.
                        activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                    }
                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setVisibility(View.GONE);
                    }

                    activity.updateDownloadItems();
                    // With autoplay the file is marked PLAYING and playback starts; otherwise it
                    // is marked DOWNLOADED. The service position is stored with the state. When no
                    // audio service is bound the position is -1, and only the state is stored.
                    boolean isAutoplay = intent.getBooleanExtra("com.mivorio.dev86290.app236371.extra.AUTOPLAY", false);
                    if (isAutoplay) {
                        // setPackage limits the play intent to this app's own package.
                        Intent playIntent = new Intent("com.mivorio.dev86290.app236371.audio.action.PLAY").setPackage(activity.getPackageName());
                        activity.updateStatusText(CacheItemState.PLAYING);
                        // Without a cache service or a playlist only the status text changes and
                        // nothing is stored; the non-autoplay branch below behaves the same.
                        if (fileUri != null && activity.audioCacheService != null) {
                            if (activity.playlist != null) {
                                // The stored position is whatever the bound service reports at
                                // this moment.
                                int position = activity.audioService != null ? activity.audioService.getPosition() : -1;
                                if (position != -1) {
                                    activity.audioCacheService.putItemWithState(fileUri, position, CacheItemState.PLAYING);
                                } else {
                                    activity.audioCacheService.putItem(fileUri, CacheItemState.PLAYING);
                                }
                            }
                        }
                        playIntent.putExtra("com.mivorio.dev86290.app236371.extra.TRACK_INDEX", activity.trackIndex);
                        // 2 is the player type that EpisodeAudioServiceReceiver requires before it
                        // reacts to a STATE_CHANGED broadcast.
                        playIntent.putExtra("com.mivorio.dev86290.app236371.extra.PLAYER_TYPE", 2);
                        // The status reads PLAYING and the cache entry is written before the
                        // service is asked to start, whatever that start later does.
                        activity.startPlaybackService(playIntent);
                    } else {
                        activity.updateStatusText(CacheItemState.DOWNLOADED);
                        if (fileUri != null && activity.audioCacheService != null) {
                            if (activity.playlist != null) {
                                int position = activity.audioService != null ? activity.audioService.getPosition() : -1;
                                if (position != -1) {
                                    activity.audioCacheService.putItemWithState(fileUri, position, CacheItemState.DOWNLOADED);
                                } else {
                                    activity.audioCacheService.putItem(fileUri, CacheItemState.DOWNLOADED);
                                }
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.DELETED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // The status shows status_deleted, and the toast below appears even when there
                    // is no handler to post the delayed runnable.
                    activity.setStatusText(context.getString(R.string.status_deleted));
                    if (activity.handler != null) {
                        // The deleted message stays about 4.5 seconds before the posted runnable
                        // runs.
                        activity.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500);
                    }
                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // Shows the CANCELLED label, then refreshes the download menu items.
                    activity.updateStatusText(CacheItemState.CANCELLED);

                    activity.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.ERROR".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    String errorString = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE");
                    // A non-empty message is shown after an "Error: " prefix; a missing or empty
                    // one falls back to the ERROR label.
                    if (errorString != null && errorString.length() > 0) {
                        activity.setStatusText("Error: " + errorString);
                    } else {
                        activity.updateStatusText(CacheItemState.ERROR);
                   }

                    activity.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the file in the FILE extra, not FROM_URI.
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FILE");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // A missing STATUS extra leaves the screen unchanged.
                    String stateName = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.STATUS");
                    if (stateName != null) {
                        // valueOf throws unless the name is exactly a CacheItemState constant, so
                        // senders must pass enum names.
                        CacheItemState state = CacheItemState.valueOf(stateName);
                        activity.updateStatusText(state);

                        activity.updateDownloadItems();
                    }
                }
            }
        }
    }
}
