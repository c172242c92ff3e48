/*
 * On any button click, clears the activity's flag that records the track-info dialog as showing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final Audio146429 audio;

	DialogClickListener(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
