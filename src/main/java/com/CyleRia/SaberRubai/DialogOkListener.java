/*
 * Clicking a button in the track-info dialog clears mShowingTrackInfo, the same as cancelling it
 * does.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	private final Audio146382 audio;

	DialogOkListener(Audio146382 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface arg0, int arg1) {
		audio.mShowingTrackInfo = false;
	}
}
