/*
 * Receives broadcasts for an activity instance held in its audio field and calls the activity's
 * static cache-logging switch.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146391$AudioCacheServiceReceiver
	extends BroadcastReceiver
{

	Audio146391 audio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio146391 audio = this.audio;
		Audio146391.logsCacheChanges();
	}
}
