package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts and ignores all of them, whatever the action.
 */
public class Audio146383$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146383 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no update of the activity here.
	}
}
