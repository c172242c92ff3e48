/*
 * Used by the Audio146402 screen when a track lookup finds no track: run clears that screen's
 * dialog 3 and shows the user a long toast.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class MissingTrackInfoRunnable implements Runnable {
	private final Audio146402 activity;

	MissingTrackInfoRunnable(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * No track to read: the progress dialog goes, and a long toast tells the user.
	 */
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
