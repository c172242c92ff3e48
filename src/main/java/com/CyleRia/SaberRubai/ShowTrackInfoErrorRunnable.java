/*
 * Ends an Audio146395 screen's track info lookup with no result: the progress dialog, id 3, is
 * removed rather than dismissed, and the activity serves as the toast's context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
	private final Audio146395 activity;

	ShowTrackInfoErrorRunnable(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * With no item to fetch, the progress dialog goes and a long toast says so.
	 */
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
