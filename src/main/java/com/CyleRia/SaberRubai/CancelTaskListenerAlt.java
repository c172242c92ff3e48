package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	final Audio146388 audio;

	CancelTaskListenerAlt(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling with no metadataLoadTask does nothing; otherwise the task is cancelled and
		// dialog 3 removed.
		if (audio.metadataLoadTask != null) {
			audio.metadataLoadTask.cancel(true);
			audio.pendingTrackInfoItem = null;

			audio.metadataLoadTask = null;

			audio.removeDialog(3);
		}
	}
}
