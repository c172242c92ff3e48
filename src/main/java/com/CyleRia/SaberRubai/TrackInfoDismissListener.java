/*
 * OK button hook for Audio146402's track info dialog; it only clears showingTrackInfo, which
 * TrackInfoCancelListener146402 also clears when Back is used.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
	private final Audio146402 activity;

	TrackInfoDismissListener(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * OK closes the track info dialog; it is then no longer brought back after a rotation.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
