/*
 * Cancelling the attached dialog stops any load task, interrupting its thread, then clears the
 * shown and stored track info and removes dialog 3; with loadTask null nothing happens at all.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146406CancelTaskListener implements
DialogInterface.OnCancelListener {
	final Audio146406 activity;
	Audio146406CancelTaskListener(final Audio146406 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(final DialogInterface dialog) {
        if (activity.loadTask != null) {
        	activity.loadTask.cancel(true);
        	Audio146406.clearTrackDisplay(activity);
        	Audio146406.resetTrackInfo(activity);
        	activity.removeDialog(3);
        }
    }
}
