package com.mivorio.dev86290.app236371;

/**
 * What a parsed playlist file says about the playlist itself.
 */
public final class PlaylistInfo {
}
