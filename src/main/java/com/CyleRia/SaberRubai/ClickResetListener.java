/*
 * Pressing any button on the attached dialog clears trackInfoShowing on Audio146387; which button
 * was pressed is ignored.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
	final Audio146387 audio;

	ClickResetListener(final Audio146387 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		audio.trackInfoShowing = false;
	}
}
