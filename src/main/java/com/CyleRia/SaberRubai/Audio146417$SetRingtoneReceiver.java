/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started;
 * onReceive only compares the action against them and changes no state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146417$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146417 activity;

    public Audio146417$SetRingtoneReceiver(Audio146417 activity) {
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
