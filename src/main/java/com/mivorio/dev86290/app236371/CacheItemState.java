/*
 * Ties each cache state to a string resource, so the screens can show a localized status line for
 * it.
 */
package com.mivorio.dev86290.app236371;

/**
 * State of an entry in the audio cache; each has a status label.
 */
public enum CacheItemState {
    NONE(R.string.status_none),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    READY(R.string.status_ready),
    PLAYING(R.string.status_playing),
    STREAMING(R.string.status_streaming),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped),
    CANCELLED(R.string.status_cancelled),
    ERROR(R.string.status_error);

    /**
     * A string resource id, resolved only in getLabel, so the text follows the locale of the
     * context passed there.
     */
    private final int labelId;

    CacheItemState(int labelId) {
        this.labelId = labelId;
    }

    public String getLabel(android.content.Context context) {
        return context.getString(labelId);
    }
}
