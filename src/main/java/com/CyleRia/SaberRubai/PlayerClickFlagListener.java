/*
 * Any button click on the attached dialog, whatever its which value, clears Audio146405's
 * showingTrackInfo.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerClickFlagListener implements DialogInterface.OnClickListener
{
	final Audio146405			activity;

	PlayerClickFlagListener(Audio146405 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
