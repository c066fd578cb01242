/*
 * Each constant fixes two flags, read through isLocal and isLiveStream: only ASSET and LOCAL_FILE
 * are local, only LIVE_STREAM is a live stream, and URI is neither.
 */
package com.mivorio.dev86290.app236371;

/**
 * Where an audio item's media comes from.
 */
public enum MediaSourceType {
    /** A remote file, fetched over HTTP. */
    URI(false, false),
    /** A file in the app's assets. */
    ASSET(true, false),
    /** A file on the device. */
    LOCAL_FILE(true, false),
    /** A live stream, resolved from a playlist file or a server. */
    LIVE_STREAM(false, true);

    private final boolean local;
    private final boolean liveStream;

    MediaSourceType(boolean local, boolean liveStream) {
        this.local = local;
        this.liveStream = liveStream;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isLiveStream() {
        return liveStream;
    }
}
