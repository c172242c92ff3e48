/*
 * Set on the Audio146394 screen's progress dialog, it reads and clears that screen's fetch fields
 * directly.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * Cancelling "getting track info" stops the running fetch, forgets its item and drops dialog 3.
 * Without a fetch, nothing is done.
 */
final class ProgressCancelListener146394 implements DialogInterface.OnCancelListener
{
final Audio146394 audio;

ProgressCancelListener146394(Audio146394 audio) { this.audio = audio; }

@Override
public final void onCancel(DialogInterface dialog)
{
	if (audio.metadataTask != null)
	{
		audio.metadataTask.cancel(true);
		// Clearing the field makes a second cancel do nothing.
		audio.metadataTask = null;
		audio.pendingItem = null;
		audio.removeDialog(3);
	}
}
}
