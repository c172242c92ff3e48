/*
 * Cancel hook for Audio146401's track info dialog; like TrackInfoOkListener146401 it only clears
 * the activity's showingTrackInfo flag.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoCancelListener146401 implements DialogInterface.OnCancelListener {
	final Audio146401 activity;

	TrackInfoCancelListener146401(Audio146401 activity) {
		this.activity = activity;
	}

	/**
	 * Back on the track info dialog has the same effect as OK.
	 */
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
