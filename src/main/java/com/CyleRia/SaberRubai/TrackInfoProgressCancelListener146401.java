/*
 * Cancel hook for Audio146401's progress dialog 3: it aborts the pending tag fetch and forgets the
 * item it was for.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener146401 implements DialogInterface.OnCancelListener {
	final Audio146401 activity;

	TrackInfoProgressCancelListener146401(Audio146401 activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling dialog 3 stops a running fetch, so no result reaches the activity, and drops the
	 * dialog. Without a fetch it does nothing.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			// With the item and the task cleared, no fetch is left pending for this activity.
			activity.trackInfoItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
