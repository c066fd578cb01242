/*
 * Mirrors FileDownloader progress, cancel and error broadcasts on the episode screen passed at
 * construction. Each branch acts only when FROM_URI equals the activity's current file. It then
 * sets the status text, shows or hides the download_progress bar, and finally calls
 * updateDownloadItems. The bar is found in the layout on first use and cached in the activity's
 * downloadProgress field, which the activity and this receiver share. If the layout has no such
 * view, only the text changes.
 */
package com.mivorio.dev86290.app236371;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows FileDownloader progress for the shown track and ignores broadcasts for other files.
 */
public class EpisodeFileDownloaderReceiver extends  BroadcastReceiver {
    /**
     * The screen that is updated; its getCurrentFile() is the filter for every broadcast.
     */
    final Podcast3581_Episode activity;

    public EpisodeFileDownloaderReceiver(Podcast3581_Episode activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared constant-first, so an intent with no action matches no branch.
        if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            // A missing or empty FROM_URI is ignored, and the equals test drops progress for any
            // other file downloading at the same time.
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // Missing byte extras default to 0; a total of 0 takes the unknown-size branch
                    // below.
                    long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app236371.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app236371.extra.TOTAL_BYTES", 0);
                    // With a known total, the status shows progress against it and the bar is
                    // filled. With a total of 0, only the bytes received so far are shown.
                    if (totalBytes > 0) {
                        // e.g. 1572864 of 10485760 bytes fills the format with "1.5 MB" and "10.0
                        // MB".
                        activity.setStatusText("Downloading " + FormatUtils.formatProgress(progressBytes, totalBytes, activity.getString(R.string.progress_size_format_string)));

                        // Both values go through toProgressValue because ProgressBar takes ints
                        // while the byte counts are longs.
                        int pos = FormatUtils.toProgressValue(progressBytes);
                        int max = FormatUtils.toProgressValue(totalBytes);

                        // Looked up once and cached on the activity; later broadcasts reuse the
                        // cached view.
                        if (activity.downloadProgress == null) {
                            activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                        }
                        if (activity.downloadProgress != null) {
                            // setMax comes first because ProgressBar clamps progress to the
                            // current max.
                            activity.downloadProgress.setMax(max);
                            activity.downloadProgress.setProgress(pos);
                            // The bar hides once pos reaches max.
                            activity.downloadProgress.setVisibility( pos < max? View.VISIBLE : View.GONE);
                        }
                   } else {
                        // e.g. 2048 bytes shows "Downloading 2.0 KB"; the bar is left untouched.
                        activity.setStatusText("Downloading " + FormatUtils.formatSize(progressBytes, "%.1f %s"));
                    }

                    // Called after every progress broadcast for this file, not only on state
                    // changes.
                    activity.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // Cancel and error both hide the bar and refresh the menu items.
                    activity.updateStatusText(CacheItemState.CANCELLED);
                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                    }
                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setVisibility(View.GONE);
                    }

                    activity.updateDownloadItems();
                }
            }
        } else if ("com.mivorio.dev86290.app236371.FileDownloader.broadcast.ERROR".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(activity.getCurrentFile())) {
                    // A non-empty ERROR_MESSAGE is shown verbatim; otherwise
                    // updateStatusText(ERROR) sets the text.
                    String errorString = intent.getStringExtra("com.mivorio.dev86290.app236371.extra.ERROR_MESSAGE");
                    if (errorString != null && errorString.length() > 0) {
                        activity.setStatusText("Error: " + errorString);
                    } else {
                        activity.updateStatusText(CacheItemState.ERROR);
                   }

                    if (activity.downloadProgress == null) {
                        activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                    }
                    if (activity.downloadProgress != null) {
                        activity.downloadProgress.setVisibility(View.GONE);
                    }

                    activity.updateDownloadItems();
                }
            }
        }
    }
}
