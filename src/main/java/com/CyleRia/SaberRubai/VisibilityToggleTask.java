/*
 * Makes blinkView blink: each run applies the blinkVisible flag and then flips it, so repeated
 * runs alternate between visible and invisible. A null view skips both steps.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
	final Audio146387 audio;

	VisibilityToggleTask(final Audio146387 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.blinkView != null) {
			if (audio.blinkVisible) {
				audio.blinkView.setVisibility(View.VISIBLE);
			} else {
				audio.blinkView.setVisibility(View.INVISIBLE);
			}

			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
