/*
 * Broadcast receiver holding a reference to the audio activity; receiving a broadcast reads that
 * reference and updates nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146403$AudioCacheServiceReceiver
extends BroadcastReceiver
{
	Audio146403 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio146403 activity = this.activity;
	}

}
