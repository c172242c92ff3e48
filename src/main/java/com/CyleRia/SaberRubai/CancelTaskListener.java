/*
 * When the dialog is cancelled, stops a running metadata load, drops the pending item and removes
 * dialog id 3; with no loader nothing changes.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio146429 audio;
	CancelTaskListener(Audio146429 audin) {
		audio = audin;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.metadataLoader != null) {
			audio.metadataLoader.cancel(true);
			audio.pendingItem = null;
			audio.metadataLoader = null;
			audio.removeDialog(3);
		}
	}
}
