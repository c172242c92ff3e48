/*
 * Cancel listener of Audio146398's waiting dialog; it clears infoTask and pendingItem, so a
 * repeated cancel does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class GettingTrackInfoCancelListener146398 implements DialogInterface.OnCancelListener {
	private final Audio146398 activity;

	GettingTrackInfoCancelListener146398(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling the wait stops the fetch that is running, so no track info dialog follows, and
	 * drops the "getting track info" dialog (3).
	 */
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			// cancel(true) interrupts the worker if the fetch is running, and AsyncTask does not
			// call onPostExecute for a cancelled task.
			activity.infoTask.cancel(true);
			activity.pendingItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
