/*
 * Cancelling the track-info dialog clears mShowingTrackInfo, so the activity no longer treats it
 * as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
	private final Audio146382 audio;

	DialogDismissListener(Audio146382 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.mShowingTrackInfo = false;
	}
}
