/*
 * Audio146406 creates one in onStart with itself as the argument and registers it for the
 * RINGTONE_SET and ERROR actions of SetRingtoneService; onStop unregisters it and drops the
 * reference.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets SetRingtoneService's answers for Audio146406; the screen shows nothing for them.
 */
public class Audio146406$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146406 activity;

	public Audio146406$SetRingtoneReceiver(Audio146406 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
