package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receives messages from the audio cache service.
 */
public class Audio146405$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146405 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read; only the fixed cache flag is called.
		Audio146405.cacheFlag();
	}
}
