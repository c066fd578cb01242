/*
 * Declares a playlist source: a readiness check, its item list, parsing of byte contents with
 * default metadata into a ParseResult, and a reset.
 */
package com.mivorio.dev86290.app236371;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * A basic playlist source.
 */
public interface PlaylistSource {
	public boolean isReady();

	public List getItems();

	public ParseResult parse(ByteArrayInputStream contents, String defaultTitle,
			String defaultDescription, String defaultImageFile,
			MediaSourceType defaultMediaType, String defaultFormat);

	public void reset();
}
