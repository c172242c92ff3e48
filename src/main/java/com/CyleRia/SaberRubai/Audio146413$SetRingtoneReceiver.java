/*
 * Keeps the activity for SetRingtoneService's RINGTONE_SET and ERROR broadcasts. It is registered
 * in onStart and dropped in onStop, and it acts on neither broadcast.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while Audio146413 is started, for SetRingtoneService's answers.
 */
public class Audio146413$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146413 activity;

	public Audio146413$SetRingtoneReceiver(Audio146413 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing on the screen shows which sound is set, so neither answer changes it.
	}
}
