/*
 * Cancel listener of Audio146402's waiting dialog, tying backing out of the dialog to
 * trackInfoTask.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class GettingTrackInfoCancelListener146402 implements DialogInterface.OnCancelListener {
	private final Audio146402 activity;

	GettingTrackInfoCancelListener146402(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * Backing out of the progress dialog stops the fetch under way, so it shows nothing later,
	 * and removes dialog 3. Without a fetch nothing happens.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			// cancel(true) interrupts a running fetch, and a cancelled AsyncTask skips
			// onPostExecute; nulling the task makes a second cancel do nothing.
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(3);
		}
	}
}
