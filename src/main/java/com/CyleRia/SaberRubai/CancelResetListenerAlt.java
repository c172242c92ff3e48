/*
 * Clears showingTrackInfo on Audio146388 when the attached dialog is cancelled, so the activity no
 * longer treats track info as being shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelResetListenerAlt implements DialogInterface.OnCancelListener {
	final Audio146388 audio;

	CancelResetListenerAlt(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
