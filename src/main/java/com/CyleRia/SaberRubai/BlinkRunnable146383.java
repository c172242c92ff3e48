/*
 * Blinks the current-time view of an Audio146383 activity, using autoPlayEnabled as the blink
 * phase.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable146383 implements Runnable {
	private final Audio146383 audio;

	BlinkRunnable146383(Audio146383 audio) {
		this.audio = audio;
	}

	// Toggles the visibility of the time view on each run.
	public final void run() {
		boolean blinkOn = false;
		if (audio.timeCurrentView != null) {
			if (audio.autoPlayEnabled) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
				blinkOn = true;

			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Trace: flag true gives VISIBLE and leaves the flag false; flag false gives INVISIBLE
			// and leaves it true, so the runs alternate.
			audio.autoPlayEnabled = !blinkOn;
		}
	}
}
