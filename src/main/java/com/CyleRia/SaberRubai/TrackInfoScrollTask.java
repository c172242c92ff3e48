/*
 * Restores the vertical position of Audio146401's track info scroll view from the activity's
 * stored offset.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class TrackInfoScrollTask implements Runnable {
	final Audio146401 activity;
	final ScrollView scrollView;

	TrackInfoScrollTask(Audio146401 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * Scrolls the track info back to the saved vertical offset, at the left edge.
	 */
	public final void run() {
		// trackInfoScrollY is read when run executes, not when the task is built.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
