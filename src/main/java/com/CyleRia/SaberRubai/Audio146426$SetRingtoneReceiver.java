/*
 * Receives the ringtone service's result broadcasts that onStart registers; it matches the success
 * and error actions, and neither branch takes any action.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146426$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146426 activity;

	public Audio146426$SetRingtoneReceiver(Audio146426 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions come from the filter built in onStart.
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
