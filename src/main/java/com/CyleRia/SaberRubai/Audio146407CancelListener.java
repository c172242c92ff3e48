/*
 * Resets the activity's dialogShowing flag when the attached dialog is cancelled, matching what
 * the click listener does on a button press.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146407CancelListener implements DialogInterface.OnCancelListener {
	final Audio146407 activity;
	Audio146407CancelListener(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
    	activity.dialogShowing = false;
	}
}
