/*
 * Pressing OK clears the dialogShown flag, as Audio146428DismissListener does on cancel, so both
 * ways of closing leave the same state.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/** The OK button of an Audio146428 screen's track info dialog. */
final class Audio146428OkListener implements DialogInterface.OnClickListener {
	private final Audio146428 activity;

	Audio146428OkListener(Audio146428 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dialogShown = false;
	}
}
