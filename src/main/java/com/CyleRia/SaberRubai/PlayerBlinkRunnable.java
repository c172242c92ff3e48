/*
 * Each run flips the current-time view between visible and hidden, using ready as the phase, so
 * posting it repeatedly makes the time blink.
 */
package com.CyleRia.SaberRubai;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable
{
	final Audio146405	activity;

	PlayerBlinkRunnable(Audio146405 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.currentTimeView != null)
		{
			if (activity.ready)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Toggled after use: a true ready shows the view now and hides it on the next run.
			activity.ready = !activity.ready;
		}
	}
}
