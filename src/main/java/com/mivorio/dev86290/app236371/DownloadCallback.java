/*
 * Passed into Downloader.download, which calls onProgress after each chunk and checks the volatile
 * cancelled flag, set from another thread, before each read.
 */
package com.mivorio.dev86290.app236371;

import android.os.SystemClock;

/**
 * Progress and cancellation of one FileDownloader download. Progress goes out through the
 * downloader's PROGRESS broadcast, at most every quarter second and always at the end.
 */
final class DownloadCallback {

    private static final long INTERVAL_MS = 250;

    final FileDownloader downloader;
    final String uri;
    /** Set when the download is to stop. */
    volatile boolean cancelled;
    /**
     * Starting one interval below zero makes the first call always report; after a report at 100
     * ms of uptime, a call at 200 ms is skipped and one at 400 ms reports.
     */
    private long lastReport = -INTERVAL_MS;

    DownloadCallback(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    /**
     * @param bytes the bytes received so far.
     * @param total the size of the file, or 0 when the server did not tell.
     */
    void onProgress(long bytes, long total) {
        long now = SystemClock.uptimeMillis();
        if (now - lastReport >= INTERVAL_MS || bytes == total) {
            lastReport = now;
            downloader.broadcastProgress(uri, bytes, total);
        }
    }
}
