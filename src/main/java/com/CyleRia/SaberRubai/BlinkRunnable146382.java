/*
 * Blinks the current-time view of an Audio146382 activity, using mAutoPlayEnabled as the blink
 * phase.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkRunnable146382 implements Runnable {
	private final Audio146382 audio;

	BlinkRunnable146382(Audio146382 audio) {
		this.audio = audio;
	}

	// Toggles the visibility of the time view on each run.
	public final void run() {
		boolean blinkOn = false;
		if (audio.mCurrentTimeView != null) {
			if (audio.mAutoPlayEnabled) {
				audio.mCurrentTimeView.setVisibility(View.VISIBLE);
				blinkOn = true;

			} else {
				audio.mCurrentTimeView.setVisibility(View.INVISIBLE);
			}
			// Trace: flag true gives VISIBLE and leaves the flag false; flag false gives INVISIBLE
			// and leaves it true, so the runs alternate.
			audio.mAutoPlayEnabled = !blinkOn;
		}
	}
}
