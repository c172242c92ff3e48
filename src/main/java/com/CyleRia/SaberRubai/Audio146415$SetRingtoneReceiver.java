/*
 * Receiver the activity registers for the ringtone service's set and error broadcasts; onReceive
 * reads the action and changes no activity or view state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146415$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146415 activity;

	public Audio146415$SetRingtoneReceiver(Audio146415 audio146415) {
        activity = audio146415;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
