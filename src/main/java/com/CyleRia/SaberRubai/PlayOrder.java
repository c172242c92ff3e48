/*
 * Playlist keeps one of these and builds its order array from it.
 */
package com.CyleRia.SaberRubai;

/**
 * The order in which a playlist plays its tracks: as listed, or shuffled (every track once, in a
 * random order).
 */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
