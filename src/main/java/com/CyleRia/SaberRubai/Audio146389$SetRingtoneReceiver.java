/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio146389 screen,
 * which creates and registers one in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146389$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146389 activity;

	public Audio146389$SetRingtoneReceiver(Audio146389 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
