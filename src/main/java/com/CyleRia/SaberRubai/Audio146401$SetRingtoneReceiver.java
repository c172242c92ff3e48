package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for broadcasts from SetRingtoneService i.e., 
 * notifications that a ringtone has been set successfully 
 * or failed to be set.
 */
public class Audio146401$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146401 activity;
	
	public Audio146401$SetRingtoneReceiver(Audio146401 activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Registered in Audio146401.onStart and unregistered in onStop, so results arriving while the
	 * activity is stopped are not received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
