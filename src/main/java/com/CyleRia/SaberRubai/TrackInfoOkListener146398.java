/*
 * OK hook for Audio146398's track info dialog; it clears the flag TrackInfoCancelListener146398
 * also clears on Back.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoOkListener146398 implements DialogInterface.OnClickListener {
	private final Audio146398 activity;

	TrackInfoOkListener146398(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * OK closes the track info dialog, which is then no longer brought back after a restart.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
