/*
 * Playlist stores one of these, and PlaylistAdapter shows the pause icon for Paused.
 */
package com.CyleRia.SaberRubai;

/**
 * The player's state, as the audio service reports it and a playlist remembers it.
 */
public enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}
