/*
 * A static reader over the app's default SharedPreferences.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The podcast preferences, in the app's default shared preferences.
 */
final class PodcastPreferences {
	/**
	 * The player type stored under "player_type" (a PlayerType name), STREAM until one is.
	 */
	static PlayerType getPlayerType(Context context) {
		// valueOf throws IllegalArgumentException if the stored string names no PlayerType.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("player_type", PlayerType.STREAM.name()));
	}
}
