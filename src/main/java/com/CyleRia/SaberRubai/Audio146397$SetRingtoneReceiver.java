/*
 * Registered in the activity's onStart and unregistered in onStop. Its empty onReceive means both
 * broadcasts are taken without changing any activity state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears SetRingtoneService's RINGTONE_SET and ERROR while the screen is started; the screen shows
 * nothing for either.
 */
public class Audio146397$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146397 activity;

	public Audio146397$SetRingtoneReceiver(Audio146397 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
