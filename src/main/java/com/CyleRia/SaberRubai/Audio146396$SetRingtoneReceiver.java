/*
 * Receiver for the ringtone service's success and error broadcasts. It reads the action but takes
 * no action for either case, so setting a ringtone gives no feedback through it.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart and unregistered in onStop, like the other receivers.
 */
public class Audio146396$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146396 activity;

	public Audio146396$SetRingtoneReceiver(final Audio146396 act) {
		super();

		this.activity = act;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		if("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
