/*
 * Broadcast receiver with a package-visible back-reference to the player activity; its onReceive
 * ignores every intent it gets.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146394$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio146394 audio;
    	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
    	
}
