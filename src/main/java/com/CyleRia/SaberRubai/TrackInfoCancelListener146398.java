/*
 * Cancel hook for Audio146398's track info dialog; it only clears the activity's showingTrackInfo
 * flag, the same one TrackInfoOkListener146398 clears.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoCancelListener146398 implements DialogInterface.OnCancelListener {
	private final Audio146398 activity;

	TrackInfoCancelListener146398(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * Back closes the track info dialog as OK does.
	 */
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
