/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag, so the activity no longer
 * records it as shown.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio146389 activity;
	
	DialogCancelListener2(Audio146389 activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
