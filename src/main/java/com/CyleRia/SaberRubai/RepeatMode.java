/*
 * Declared in this order, so OFF, ONE_TRACK and ALL_TRACKS have the ordinals 0, 1 and 2.
 */
package com.CyleRia.SaberRubai;

/**
 * What happens when a track ends: go on and stop after the last track, play the same track again,
 * or start over after the last track.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
