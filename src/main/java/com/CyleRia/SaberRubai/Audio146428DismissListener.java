/*
 * Clears the Audio146428 screen's dialogShown flag when the track info dialog is cancelled, so the
 * screen stops treating that dialog as open.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/** Back pressed on an Audio146428 screen's track info dialog. */
final class Audio146428DismissListener implements DialogInterface.OnCancelListener {
	private final Audio146428 activity;

	Audio146428DismissListener(Audio146428 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dialogShown = false;
	}
}
