package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; onReceive ignores every intent.
 */
public class Audio146393$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	public Audio146393$AudioCacheServiceReceiver() {
		super();
	}

	Audio146393 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling in this activity.
	}
}
