package com.CyleRia.SaberRubai;

import android.view.View;

/**
 * Each run applies the current blinkVisible flag and then flips it, so repeated runs alternate; a
 * null currentTimeView skips both.
 */
final class VisibilityToggleTaskAlt implements Runnable {
	final Audio146388 audio;

	VisibilityToggleTaskAlt(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
