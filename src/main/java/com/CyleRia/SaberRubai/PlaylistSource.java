/*
 * Playlist keeps one of these, and PlaylistStorage saves it by name and reads it back with
 * valueOf.
 */
package com.CyleRia.SaberRubai;

/**
 * Where a playlist comes from: AUTOMATIC playlists are made by the app from a screen's resource
 * arrays.
 */
public enum PlaylistSource {
	AUTOMATIC
}
