/*
 * Receives the ringtone service's RINGTONE_SET and ERROR results for the activity; both branches
 * currently leave the screen unchanged.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a broadcast receiver for the results of the ringtone setter.
 */
public class Audio146405$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity given by onStart when this receiver is registered.
	 */
	final Audio146405 activity;

	public Audio146405$SetRingtoneReceiver(Audio146405 p_Activity) {
		super();
		activity = p_Activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
