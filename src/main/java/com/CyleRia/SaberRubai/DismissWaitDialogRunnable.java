/*
 * Runnable for Audio146398 that ends a track-info request that has no item. It removes a dialog
 * and shows a toast, so it runs on the main thread.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class DismissWaitDialogRunnable implements Runnable {
	private final Audio146398 activity;

	DismissWaitDialogRunnable(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * With nothing to ask about, the "getting track info" dialog (3) goes and a toast says so.
	 */
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
