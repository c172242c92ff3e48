/*
 * Runnable for Audio146401 that ends a track-info request that has no item; removeDialog and the
 * toast need the main thread.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class ItemMissingTask implements Runnable {
	final Audio146401 activity;

	ItemMissingTask(Audio146401 activity) {
		this.activity = activity;
	}

	/**
	 * With no track to describe, dialog 3 is dropped and a toast says the info could not be had.
	 */
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
