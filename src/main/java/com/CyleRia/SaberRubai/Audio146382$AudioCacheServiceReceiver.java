/*
 * Broadcast receiver that holds an activity reference; its onReceive takes no action on any
 * broadcast.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146382$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146382 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
