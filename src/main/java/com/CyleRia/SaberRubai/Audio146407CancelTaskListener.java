/*
 * When the attached dialog is cancelled, any load task is stopped with thread interruption, the
 * displayed and stored track info are cleared and dialog 3 is removed; a null loadTask makes this
 * a no-op.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146407CancelTaskListener implements
DialogInterface.OnCancelListener {
	final Audio146407 activity;
	Audio146407CancelTaskListener(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(final DialogInterface dialog) {
        if (activity.loadTask != null) {
        	activity.loadTask.cancel(true);
        	Audio146407.clearTrackDisplay(activity);
        	Audio146407.resetTrackInfo(activity);
        	activity.removeDialog(3);
        }
    }
}
