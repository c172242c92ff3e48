/*
 * Cancel hook for Audio146402's track info dialog; like TrackInfoDismissListener it only clears
 * the activity's showingTrackInfo flag.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoCancelListener146402 implements DialogInterface.OnCancelListener {
	private final Audio146402 activity;

	TrackInfoCancelListener146402(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * Back closes the track info dialog as OK does.
	 */
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
