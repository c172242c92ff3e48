/*
 * Receiver for the ringtone service's result broadcasts. onReceive compares the action with the
 * set and error actions, and neither comparison changes the activity.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146403$SetRingtoneReceiver
extends BroadcastReceiver
{
	final Audio146403 activity;
	
	public Audio146403$SetRingtoneReceiver(Audio146403 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
