/*
 * Renaming a constant changes the broadcast text and the names that Playlist's parcel reading
 * accepts.
 */
package com.mivorio.dev86290.app236371;

/**
 * State of the audio player. Broadcasts carry the constant's name.
 */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped
}
