/*
 * Plain two-constant enum with no fields or methods.
 */
package com.mivorio.dev86290.app236371;

/**
 * How a remote episode is played: streamed, or downloaded first.
 */
public enum PlaybackMode {
    STREAM, DOWNLOAD
}
