/*
 * Any button click on the attached dialog, whatever its which value, clears Audio146404's
 * showingTrackInfo.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerClickResetListener implements DialogInterface.OnClickListener
{
	final Audio146404			activity;

	PlayerClickResetListener(Audio146404 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
