/*
 * Clears trackInfoShowing on Audio146387 when the attached dialog is cancelled, so track info no
 * longer counts as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
	final Audio146387 audio;

	CancelResetListener(final Audio146387 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.trackInfoShowing = false;
	}
}
