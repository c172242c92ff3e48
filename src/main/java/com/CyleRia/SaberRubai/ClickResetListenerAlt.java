package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo; which button was pressed is ignored.
 */
final class ClickResetListenerAlt implements DialogInterface.OnClickListener {
	final Audio146388 audio;

	ClickResetListenerAlt(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		audio.showingTrackInfo = false;
	}
}
