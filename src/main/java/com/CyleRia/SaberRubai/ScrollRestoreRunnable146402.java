/*
 * Restores an Audio146402 screen's track info scroll offset; trackInfoScrollY is read only when
 * the runnable runs, so a value saved after construction still applies.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollRestoreRunnable146402 implements Runnable {
	private final Audio146402 activity;
	private final ScrollView scrollView;

	ScrollRestoreRunnable146402(Audio146402 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * Puts the track info back at the saved vertical offset, at the left edge.
	 */
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
