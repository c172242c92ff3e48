/*
 * Broadcast receiver holding an activity reference, which its onReceive reads into a local without
 * changing any state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146426$AudioCacheServiceReceiver extends BroadcastReceiver  {
	Audio146426 activity;

	@Override
	public void onReceive(Context context, Intent intent) {	
		Audio146426 service = activity;
	}
}
