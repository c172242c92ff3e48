/*
 * Clears the activity's dialogShowing flag when the attached dialog is cancelled, the same reset
 * the click listener makes on a button press.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146406CancelListener implements DialogInterface.OnCancelListener {
	final Audio146406 activity;
	Audio146406CancelListener(final Audio146406 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
    	activity.dialogShowing = false;
	}
}
