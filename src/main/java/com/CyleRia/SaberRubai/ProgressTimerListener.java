/*
 * Blinks an Audio146402 screen's current time one step per run; the flag autoPlay holds the state
 * that comes next, true meaning shown, and each run flips it.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class ProgressTimerListener implements Runnable {
	private final Audio146402 activity;

	ProgressTimerListener(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * Shows and hides the current time by turns, one step a run; without the view nothing changes.
	 */
	public final void run() {
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(activity.autoPlay ? View.VISIBLE : View.INVISIBLE);
			activity.autoPlay = !activity.autoPlay;
		}
	}
}
