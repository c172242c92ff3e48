/*
 * Receives the success and error broadcasts of the ringtone-setting service; neither branch acts
 * on the activity. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146383$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146383 activity;

	public Audio146383$SetRingtoneReceiver(Audio146383 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Success
		} else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
			// Fail
		}
	}
}
