/*
 * On cancel of the attached dialog, stops a running track-info load: the task is cancelled with
 * interruption, the load state is reset and dialog 3 removed. When trackInfoTask is null, nothing
 * happens.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Audio146387 audio;

	CancelTaskListener2(final Audio146387 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			Audio146387.prepareInfoDialog(audio);

			Audio146387.resetLoadState(audio);

			audio.removeDialog(3);
		}
	}
}
