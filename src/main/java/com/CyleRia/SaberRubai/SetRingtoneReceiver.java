/*
 * Receives the ringtone result broadcasts that Audio146423 registers it for in onStart and
 * unregisters in onStop; it matches the set and error actions and takes no action on either.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	public SetRingtoneReceiver(Audio146423 activity) {
		this.activity = activity;
	}

	final  Audio146423 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result is reported to the user.
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
