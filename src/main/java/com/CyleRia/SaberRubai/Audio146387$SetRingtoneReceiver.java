/*
 * A receiver tied to one Audio146387: that activity's onStart builds and registers it for the
 * set-ringtone broadcasts, its onStop unregisters it, and onReceive reads neither intent nor
 * activity.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes SetRingtoneService's RINGTONE_SET and ERROR broadcasts while an Audio146387 is started;
 * neither changes what the screen shows.
 */
public class Audio146387$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146387 activity;

	public Audio146387$SetRingtoneReceiver(Audio146387 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
