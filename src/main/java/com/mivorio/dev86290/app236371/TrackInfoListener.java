/*
 * Called on the main thread by StreamTrackInfoLoader unless the loader was cancelled.
 */
package com.mivorio.dev86290.app236371;

/**
 * Receives the statistics read for a live stream.
 */
interface TrackInfoListener {

    void onInfoLoaded(StreamStats stats);
}
