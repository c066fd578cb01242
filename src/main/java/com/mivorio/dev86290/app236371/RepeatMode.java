/*
 * Plain enum with no fields; the ordinals follow the order OFF, ONE_TRACK, ALL_TRACKS.
 */
package com.mivorio.dev86290.app236371;

/**
 * What the player does at the end of a track.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
