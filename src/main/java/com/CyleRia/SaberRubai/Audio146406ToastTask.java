/*
 * Closes dialog 3, then shows the unable_to_get_track_info string as a long toast, with the
 * activity as the context.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class Audio146406ToastTask implements Runnable {
	final Audio146406 activity;
	Audio146406ToastTask(final Audio146406 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
