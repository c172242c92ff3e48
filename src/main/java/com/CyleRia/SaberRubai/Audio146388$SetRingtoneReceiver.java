package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR actions. onReceive only compares the
 * action and changes no state.
 */
public class Audio146388$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146388 activity;

	/**
	 * Initialize a new instance of the <code>SetRingtoneReceiver</code>
	 * and set the owning activity.
	 *
	 * @param activity The owning activity.
	 */
	public Audio146388$SetRingtoneReceiver(Audio146388 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
