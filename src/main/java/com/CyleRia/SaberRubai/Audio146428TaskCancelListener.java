/*
 * Shares mMetadataTask and pendingItem with the result listeners, which also clear them, so
 * whichever runs first leaves both null.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Cancelling an Audio146428 screen's "getting track info" dialog stops the fetch, so that no
 * track info dialog follows.
 */
final class Audio146428TaskCancelListener implements DialogInterface.OnCancelListener {
	private final Audio146428 activity;

	Audio146428TaskCancelListener(Audio146428 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The task is null once a result has been shown, so a cancel after that does nothing and
		// dialog 3 is not removed twice.
		if (activity.mMetadataTask != null) {
			activity.mMetadataTask.cancel(true);
			activity.mMetadataTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
