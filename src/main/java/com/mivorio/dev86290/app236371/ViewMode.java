/*
 * Enum with a single constant, so any switch on it has only one case.
 */
package com.mivorio.dev86290.app236371;

/**
 * What a feed entry shows when it is opened.
 */
public enum ViewMode {
    SHOW_RSS_CONTENT
}
