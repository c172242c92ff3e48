/*
 * Receives AudioCacheService broadcasts for Audio146413, but onReceive returns at once, so no
 * cache broadcast touches the intent, the activity field or the screen.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio146413's receiver for AudioCacheService's broadcasts; the screen shows no cache state.
 */
public class Audio146413$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146413 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
