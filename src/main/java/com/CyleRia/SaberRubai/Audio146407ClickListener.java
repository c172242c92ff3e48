/*
 * Pressing any button of the attached dialog, whatever which is, just clears the activity's
 * dialogShowing flag and does nothing else.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146407ClickListener implements DialogInterface.OnClickListener {
	final Audio146407 activity;
	Audio146407ClickListener(final Audio146407 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int which) {
    	activity.dialogShowing = false;
	}
}
