/*
 * Restores an Audio146395 screen's track info scroll; the offset is read from the screen when the
 * runnable runs, so whatever trackInfoScrollY holds at that moment applies.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToEndRunnableB implements Runnable {
	private final Audio146395 activity;
	private final ScrollView scrollView;

	ScrollToEndRunnableB(Audio146395 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * Puts the track info back at the vertical offset kept in trackInfoScrollY (0 for a newly
	 * fetched track), at the left edge.
	 */
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
