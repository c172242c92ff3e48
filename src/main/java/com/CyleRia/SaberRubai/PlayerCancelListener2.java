/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, which PlayerDismissListener
 * does for a button click.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerCancelListener2
implements DialogInterface.OnCancelListener
{
	final Audio146415 activity;

	PlayerCancelListener2(Audio146415 audio)
	{
		activity = audio;
	}

	public void onCancel( DialogInterface dialog )
	{
		activity.showingTrackInfo = false;
	}

}
