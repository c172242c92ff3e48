/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity passed at
 * construction. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146391$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio146391 audio;

	public Audio146391$SetRingtoneReceiver(Audio146391 audio) 
	{
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
