/*
 * Single-value enum; MANUAL is the only value declared.
 */
package com.mivorio.dev86290.app236371;

/**
 * How a playlist is refreshed.
 */
public enum UpdateMode {
    MANUAL
}
