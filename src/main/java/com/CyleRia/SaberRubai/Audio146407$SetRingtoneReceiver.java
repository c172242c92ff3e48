/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while Audio146407 is started;
 * it exists only between that activity's onStart and onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146407$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146407 activity;

	public Audio146407$SetRingtoneReceiver(Audio146407 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// RINGTONE_SET and ERROR need nothing on this screen.
	}
}
