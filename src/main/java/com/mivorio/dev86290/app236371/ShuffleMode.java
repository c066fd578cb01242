/*
 * Plain enum; SEQUENTIAL is declared first, so its ordinal is 0.
 */
package com.mivorio.dev86290.app236371;

/**
 * Order in which a playlist is played.
 */
public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
