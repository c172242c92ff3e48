/*
 * Every run shows or hides blinkView according to blinkVisible and then inverts the flag, so
 * repeated runs make the view blink; while blinkView is null a run leaves everything unchanged.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class Audio146407BlinkTask implements Runnable {
	final Audio146407 activity;
	Audio146407BlinkTask(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
