/*
 * One constant, SEEK_TO, marking a player that can jump to a position.
 */
package com.mivorio.dev86290.app236371;

/**
 * Optional abilities of a media player.
 */
public enum PlayerFeature {
    SEEK_TO
}
