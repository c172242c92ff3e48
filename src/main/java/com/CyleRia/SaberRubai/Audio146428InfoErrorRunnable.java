/*
 * Removes the progress dialog with id 3 and shows a long toast from the unable_to_get_track_info
 * string; no track info field changes.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

/** Closes an Audio146428 screen's progress dialog when there is no track to describe. */
final class Audio146428InfoErrorRunnable implements Runnable {
	private final Audio146428 activity;

	Audio146428InfoErrorRunnable(Audio146428 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
