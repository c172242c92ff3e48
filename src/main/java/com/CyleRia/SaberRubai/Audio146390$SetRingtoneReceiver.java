/*
 * Listens for the ringtone service's result broadcasts on behalf of an Audio146390 screen,
 * comparing each action with RINGTONE_SET and ERROR.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146390$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Screen this receiver was created for, set once in the constructor.
	 */
	final Audio146390 activity;

	public Audio146390$SetRingtoneReceiver(Audio146390 activity) {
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
