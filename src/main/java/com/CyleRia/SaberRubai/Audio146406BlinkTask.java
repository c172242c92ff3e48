/*
 * Each run applies blinkVisible to blinkView and then flips the flag, so successive runs alternate
 * between visible and invisible; a null blinkView makes a run do nothing, flag included.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class Audio146406BlinkTask implements Runnable {
	final Audio146406 activity;
	Audio146406BlinkTask(final Audio146406 activity) {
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
