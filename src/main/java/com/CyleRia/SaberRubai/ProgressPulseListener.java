/*
 * Blinks the current time of an Audio146398 screen one step per run; the shared flag
 * hasPendingSeek holds the state that comes next, true meaning shown, and each run flips it.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class ProgressPulseListener implements Runnable {
	private final Audio146398 activity;

	ProgressPulseListener(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * Each beat of the pulse hides the current time if it was shown and shows it if it was
	 * hidden; without the time view nothing changes.
	 */
	public final void run() {
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(activity.hasPendingSeek ? View.VISIBLE : View.INVISIBLE);
			activity.hasPendingSeek = !activity.hasPendingSeek;
		}
	}
}
