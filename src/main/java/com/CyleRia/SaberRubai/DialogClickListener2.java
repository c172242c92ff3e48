/*
 * Any button press, whichever button, clears showingTrackInfo, as cancelling the dialog does.
 */
package com.CyleRia.SaberRubai;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final Audio146389 activity;
	
	DialogClickListener2(Audio146389 activity) {
		this.activity = activity;
	}
	
    public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
