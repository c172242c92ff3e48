/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart and unregisters it in onStop; neither action changes anything on screen.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146394$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio146394 audio;

	public Audio146394$SetRingtoneReceiver(Audio146394 audio)
	{
		this.audio = audio;
	}
    	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
    	
}
