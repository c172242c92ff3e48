/*
 * Cancel listener of the track info dialog. It clears the same flag as DismissDialogClickListener,
 * the flag that LoadTrackInfoRunnable sets before showing dialog 2.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DismissDialogCancelListener implements DialogInterface.OnCancelListener {
	private final Audio146395 activity;

	DismissDialogCancelListener(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * Back closes the track info dialog just as OK does.
	 */
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
