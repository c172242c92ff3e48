package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service. */
public class Audio146398$AudioCacheServiceReceiver extends BroadcastReceiver {
	/** The user interface for the current activity. */
	Audio146398 activity;

	/**
	 * Handles messages from the audio cache service. Nothing is done with them here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	} // onReceive
} // AudioCacheServiceReceiver
