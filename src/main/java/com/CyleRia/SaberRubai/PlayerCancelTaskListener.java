package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * On cancel, stops infoTask and clears it and the pending track info item. Does nothing when no task
 * exists.
 */
final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio146404			activity;

	PlayerCancelTaskListener(Audio146404 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{
			// cancel(true) lets the background thread be interrupted.
			activity.infoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
