/*
 * UNKNOWN, then one group each for loading, expanding and saving, running from the in-progress
 * value to its outcomes.
 */
package com.CyleRia.SaberRubai;

/**
 * The status a playlist manager records (in memory and in its shared preferences) and sends with
 * its broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
