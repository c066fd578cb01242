package com.mivorio.dev86290.app236371;

import java.util.List;

/**
 * Result from parsing a playlist file.
 */
public final class ParseResult {
	/**
	 * These are plain public fields with no checks, and tracks is a raw List.
	 */
	public List tracks;
	public PlaylistInfo info;
	public boolean loaded;
}
