/*
 * Click handler of the track info dialog. which is ignored, so any button clears the flag just as
 * cancelling does.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	private final Audio146395 activity;

	DismissDialogClickListener(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * OK closes the track info dialog, so it is no longer restored after a rotation.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
