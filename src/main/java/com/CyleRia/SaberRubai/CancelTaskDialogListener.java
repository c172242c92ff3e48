/*
 * Cancel listener for Audio146395's progress dialog, tying backing out of the dialog to the
 * activity's pending fetch.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
	private final Audio146395 activity;

	CancelTaskDialogListener(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling the progress dialog stops the fetch in flight, interrupting it if it runs, forgets
	 * its item and takes dialog 3 away. With no fetch in flight nothing happens.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			// Clearing pendingTask and the item makes a repeated cancel do nothing.
			activity.pendingTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
