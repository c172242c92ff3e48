/*
 * Broadcast receiver that holds a reference to the audio list activity; on receipt it only copies
 * that reference into a local and does nothing further.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity field is package-visible and has no constructor here, so whoever creates this
 * receiver must assign it directly.
 */
public class Audio146396$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146396 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Audio146396 audioActivity = activity;
	}
}
