/*
 * Receiver that onStart registers for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive only compares the action string, so neither result changes the activity's state or UI.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146382$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146382 activity;

	public Audio146382$SetRingtoneReceiver(Audio146382 activity) {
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
