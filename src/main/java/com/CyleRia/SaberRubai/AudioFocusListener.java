/*
 * Receives focus changes; ducked is true only for a duckable loss.
 */
package com.CyleRia.SaberRubai;

public interface AudioFocusListener {
	public void onFocusGained();

	public void onFocusLost(boolean ducked);
}
