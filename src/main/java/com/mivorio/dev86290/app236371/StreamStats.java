/*
 * Immutable value passed from StreamTrackInfoLoader to a TrackInfoListener; every field is final
 * and set once by the package-private constructor.
 */
package com.mivorio.dev86290.app236371;

/**
 * A live stream's statistics as its server reports them, with the address of the stream.
 */
public final class StreamStats {

    /**
     * One shared instance with a blank title and address and every count 0; its status of 0 reads
     * as offline.
     */
    private static final StreamStats EMPTY = new StreamStats("", 0, 0, 0, 0, 0, 0, "");

    private final String streamTitle;
    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String streamUrl;

    /**
     * The argument order differs from the 7.html field order, and StreamTrackInfoLoader reorders
     * the fields, so keep both in step when changing either.
     */
    StreamStats(String streamTitle, int status, int currentListeners, int uniqueListeners,
            int peakListeners, int maxListeners, int bitrate, String streamUrl) {
        this.streamTitle = streamTitle;
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.streamUrl = streamUrl;
    }

    /**
     * @return the shared instance that stands for statistics that could not be read.
     */
    public static StreamStats empty() {
        // Returns the same object every time, so a failed read allocates nothing.
        return EMPTY;
    }

    /** The title now playing. */
    public String getStreamTitle() {
        return streamTitle;
    }

    /** 1 while the source is connected, 0 when the stream is offline. */
    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    public int getBitrate() {
        return bitrate;
    }

    /** The address that plays the stream. */
    public String getStreamUrl() {
        return streamUrl;
    }
}
