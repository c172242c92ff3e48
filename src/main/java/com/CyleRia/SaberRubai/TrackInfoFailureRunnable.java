/*
 * Ends a failed track info lookup for Audio146404 by removing loading dialog 3 and showing a long
 * toast.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable
{
	final Audio146404			activity;

	TrackInfoFailureRunnable(Audio146404 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
