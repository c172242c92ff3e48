/*
 * Any button on the attached dialog, whichever it is, only clears the activity's dialogShowing
 * flag; no other action follows.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class Audio146406ClickListener implements DialogInterface.OnClickListener {
	final Audio146406 activity;
	Audio146406ClickListener(final Audio146406 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int which) {
    	activity.dialogShowing = false;
	}
}
