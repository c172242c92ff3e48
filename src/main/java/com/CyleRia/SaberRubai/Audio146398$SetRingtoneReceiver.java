package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts when ringtone is set in background. */
public class Audio146398$SetRingtoneReceiver extends BroadcastReceiver {
	/** The user interface for the current activity. */
	final Audio146398 activity;

	/***
	 * Creates the receiver.
	 */
	public Audio146398$SetRingtoneReceiver(Audio146398 s) {
		activity = s;
	} // SetRingtoneReceiver

	/**
	 * Handles messages from Set Ringtone Service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Registered in onStart for RINGTONE_SET and ERROR. Neither action changes the activity
		// here.
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	} // onReceive
} // SetRingtoneReceiver
