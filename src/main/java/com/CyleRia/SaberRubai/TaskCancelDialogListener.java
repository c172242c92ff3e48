/*
 * Cancelling the dialog cancels the running task with interruption allowed, forgets the pending
 * track and removes dialog 3. With no task running, it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener
{
final Audio146393 audio;

TaskCancelDialogListener(Audio146393 audio) { this.audio = audio; }

@Override
public final void onCancel(DialogInterface dialog)
{
	if (audio.currentTask != null)
	{
		audio.currentTask.cancel(true);
		audio.pendingTrack = null;
		audio.currentTask = null;
		audio.removeDialog(3);
	}
}
}
