/*
 * On cancel, clears the activity's flag that records the track-info dialog as showing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio146429 audio;
	DialogCancelListener(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
