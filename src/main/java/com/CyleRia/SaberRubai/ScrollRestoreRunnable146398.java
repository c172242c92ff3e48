/*
 * Restores an Audio146398 screen's track info scroll; trackInfoScrollY is read when the runnable
 * runs, not when it is built, so the latest saved offset is used.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRestoreRunnable146398 implements Runnable {
	private final Audio146398 activity;
	private final ScrollView scrollView;

	ScrollRestoreRunnable146398(Audio146398 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * Scrolls the track info back down to where it was, at its left edge.
	 */
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
