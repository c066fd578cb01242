/*
 * Names the states of a playlist: loading, expanding and saving, each with done, cancelled and
 * error variants.
 */
package com.mivorio.dev86290.app236371;

/** Enumeration of playlist states. */
public enum PlaylistStatus {
	LOADING,

	FRESH,

	STALE,

	NOT_FOUND,

	EXPANDING,

	EXPANDED,

	SAVING,

	SAVED,

	CANCELLED_LOADING,

	CANCELLED_EXPANDING,

	CANCELLED_SAVING,

	ERROR_LOADING,

	ERROR_EXPANDING,

	ERROR_SAVING,

	UNKNOWN
}
