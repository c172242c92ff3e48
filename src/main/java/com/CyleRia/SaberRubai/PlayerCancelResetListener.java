/*
 * When the attached dialog is cancelled, clears Audio146404's showingTrackInfo so track info no
 * longer counts as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerCancelResetListener implements DialogInterface.OnCancelListener
{
	final Audio146404			activity;

	PlayerCancelResetListener(Audio146404 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
