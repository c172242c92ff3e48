/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class ListInfoErrorRunnable
implements Runnable
{
	final Audio146416 activity;

	ListInfoErrorRunnable(Audio146416 audio)
	{
		activity = audio;
	}

	@Override
	public void run()
	{
		activity.removeDialog( 3 );

		Toast.makeText( activity,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG ).show();
	}

}
