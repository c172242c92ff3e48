/*
 * Receives the ringtone service's success and error broadcasts for the activity; both actions are
 * matched, but neither changes any state or view.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146393$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146393 activity;

	public Audio146393$SetRingtoneReceiver(Audio146393 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();

		// Both results are received but not reported to the user.
		if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(actionName)) {
		} else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(actionName)) {
		}
	}
}
