/*
 * OK hook for Audio146401's track info dialog; it clears the same flag that
 * TrackInfoCancelListener146401 clears on Back.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoOkListener146401 implements DialogInterface.OnClickListener {
	final Audio146401 activity;

	TrackInfoOkListener146401(Audio146401 activity) {
		this.activity = activity;
	}

	/**
	 * OK closes the track info dialog, so it is no longer restored after recreation.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
