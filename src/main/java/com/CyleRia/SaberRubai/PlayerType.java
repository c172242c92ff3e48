/*
 * PodcastPreferences parses the stored name with valueOf and falls back to STREAM.
 */
package com.CyleRia.SaberRubai;

/**
 * How the player gets remote tracks, as the podcast preferences store it: STREAM plays them from
 * their address.
 */
public enum PlayerType {
	STREAM
}
