/*
 * Reads trackInfoScrollY only when it runs, not when it is created, so a value set after posting
 * still applies; the x offset is always 0.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

/** Scrolls an Audio146428 screen's track info back to where it was. */
final class Audio146428ScrollRunnable implements Runnable {
	private final Audio146428 activity;
	private final ScrollView scrollView;

	Audio146428ScrollRunnable(Audio146428 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
