/*
 * When the attached dialog is cancelled, clears Audio146405's showingTrackInfo so track info no
 * longer counts as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerCancelFlagListener implements DialogInterface.OnCancelListener
{
	final Audio146405			activity;

	PlayerCancelFlagListener(Audio146405 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
