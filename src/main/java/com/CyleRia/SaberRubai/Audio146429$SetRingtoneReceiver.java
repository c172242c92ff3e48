/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; onReceive
 * compares the action with both names and leaves the activity and the screen unchanged.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for the results of the ringtone service. 
 */
public class Audio146429$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio146429 activity;
	
	public Audio146429$SetRingtoneReceiver(Audio146429 activity)
	{
		super();
		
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
