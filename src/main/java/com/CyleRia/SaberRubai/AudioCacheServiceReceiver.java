package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for cache broadcasts. onReceive takes no action.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146423 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in the activity.
	}

}
