/*
 * onReceive ignores every intent, and the activity field is never set here, so receiving a
 * broadcast changes nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AudioCacheService's receiver for Audio146406; it acts on nothing yet.
 */
public class Audio146406$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146406 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
