/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.CyleRia.SaberRubai;

import android.widget.Toast;

final class UnknownTrackInfoRunnable implements Runnable
{
	final Audio146389 activity;
	
	UnknownTrackInfoRunnable(Audio146389 audioActivity) {
		activity = audioActivity;
	}
	
	public void run() {
		activity.removeDialog(3);
		
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
