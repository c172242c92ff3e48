/*
 * Clears showingTrackInfo for any dialog button click, whatever the value of which.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerDismissListener
implements DialogInterface.OnClickListener
{
	final Audio146415 activity;

	PlayerDismissListener(Audio146415 audio)
	{
		activity = audio;
	}

	public void onClick(
		DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}

}
