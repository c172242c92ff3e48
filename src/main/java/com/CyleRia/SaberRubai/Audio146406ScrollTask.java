/*
 * Each run scrolls the ScrollView to x 0 and to the activity's scrollOffset, which is read at run
 * time rather than when the task was built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class Audio146406ScrollTask implements Runnable {
	final Audio146406 activity;
	final ScrollView scrollView;
	Audio146406ScrollTask(final Audio146406 activity,
			final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.scrollOffset);
	}
}
