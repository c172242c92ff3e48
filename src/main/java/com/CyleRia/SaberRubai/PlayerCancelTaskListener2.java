/*
 * Cancel handler for a running info lookup: it cancels the task with cancel(true), clears
 * pendingItem and infoTask, and removes dialog 3.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class PlayerCancelTaskListener2
implements DialogInterface.OnCancelListener
{
	final Audio146415 activity;

	PlayerCancelTaskListener2(Audio146415 audio)
	{
		activity = audio;
	}

	public void onCancel( DialogInterface dialog )
	{
		// When no task is running the cancel does nothing.
		if ( activity.infoTask != null ) {
			activity.infoTask.cancel( true );
			activity.pendingItem = null;
			activity.infoTask = null;
			activity.removeDialog( 3 );
		}
	}

}
