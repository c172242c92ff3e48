/*
 * Toggles the visibility of Audio146429's currentTimeView; a caller that repeats it makes the time
 * blink.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

/**
 * Each run shows the current time if hidden and hides it if shown, so that run every half second
 * it blinks. Does nothing before the time view is looked up.
 */
final class Audio146429BlinkRunnable implements Runnable {
	final Audio146429 audio;

	Audio146429BlinkRunnable(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			// INVISIBLE rather than GONE keeps the view's space, so the layout does not shift on
			// each blink.
			audio.currentTimeView.setVisibility(audio.currentTimeView.getVisibility() == View.VISIBLE
					? View.INVISIBLE : View.VISIBLE);
		}
	}
}
