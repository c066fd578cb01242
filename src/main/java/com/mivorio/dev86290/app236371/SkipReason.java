/*
 * Plain enum with two values and no fields or behavior.
 */
package com.mivorio.dev86290.app236371;

/**
 * Why the player moves to another track.
 */
public enum SkipReason {
    MANUAL, TRACK_ENDED
}
