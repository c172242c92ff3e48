/*
 * Cancels the running metadata task when its dialog is cancelled, clearing the task, the pending
 * item and dialog 3.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CacheTaskCancelListener implements DialogInterface.OnCancelListener {
	private final Audio146382 audio;

	CacheTaskCancelListener(Audio146382 audio) {
		this.audio = audio;
	}

	public void onCancel(DialogInterface arg0) {
		// Does nothing if no task is running, so a repeated cancel is harmless.
		if (audio.mMetadataTask != null) {
			audio.mMetadataTask.cancel(true);
			audio.pendingItem = null;
			audio.mMetadataTask = null;
			audio.removeDialog(3);
		}
	}
}
