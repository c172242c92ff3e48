package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

/**
 * On cancel, stops infoTask and undoes its title and effect setup. Does nothing when no task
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
			activity.toggleScrollingTitle();
			activity.releaseEffectImageView();
			activity.removeDialog(3);
		}
	}
}
