/*
 * Two-value reason passed along when a playlist advances to its next track.
 */
package com.CyleRia.SaberRubai;

/**
 * Why a playlist moves to its next track: the user asked for it (MANUAL), or the track ended
 * (AUTOMATIC, where repeat ONE_TRACK keeps the same track).
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
