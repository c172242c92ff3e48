/*
 * Broadcast receiver with a package-private activity field and only the default constructor;
 * onReceive copies that field into a local and nothing more.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146415$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146415 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio146415 currentActivity = activity;
	}
}
