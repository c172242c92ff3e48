/*
 * Each run flips the current-time view between visible and hidden, so posting the runnable again
 * and again makes the paused time blink. The flag it flips belongs to the activity.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
	private final Audio146395 activity;

	BlinkVisibilityRunnable(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * One beat of the paused blink: exitRequested holds the phase, so the current time is shown on
	 * one run and hidden on the next. Nothing happens before the time view is looked up.
	 */
	public final void run() {
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setVisibility(activity.exitRequested ? View.VISIBLE : View.INVISIBLE);
			activity.exitRequested = !activity.exitRequested;
		}
	}
}
