/*
 * When the dialog is cancelled, this interrupts and cancels a running info task, clears the stored
 * track info item and task, and removes dialog 3. With no task it does nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
	final Audio146389 activity;
	
	CancelTaskListener3(Audio146389 activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			
			Audio146389.clearTrackInfoItem(activity);
			
			Audio146389.clearInfoTask(activity);
			
			activity.removeDialog(3);
		}
	}

}
