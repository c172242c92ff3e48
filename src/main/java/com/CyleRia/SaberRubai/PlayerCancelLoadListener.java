/*
 * Cancelling the loading dialog cancels the running track info task, clears its task and getting
 * flags on the activity, and removes dialog 3. With no task set, nothing happens.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerCancelLoadListener implements DialogInterface.OnCancelListener
{
	final Audio146405			activity;

	PlayerCancelLoadListener(Audio146405 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			// cancel(true) allows the task's worker thread to be interrupted.
			activity.trackInfoTask.cancel(true);
			Audio146405.clearGettingTrackInfo(activity);
			Audio146405.clearTrackInfoTask(activity);
			activity.removeDialog(3);
		}
	}
}
