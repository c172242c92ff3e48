/*
 * Gives an Audio146428 screen a receiver for ringtone-service results, created in the screen's
 * onStart and dropped in its onStop; it keeps the activity reference but onReceive does no work.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears SetRingtoneService's RINGTONE_SET and ERROR for an Audio146428 screen; it has nothing to
 * show for either.
 */
public class Audio146428$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146428 activity;

	public Audio146428$SetRingtoneReceiver(Audio146428 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
