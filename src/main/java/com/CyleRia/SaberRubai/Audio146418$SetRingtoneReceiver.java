/*
 * Sorts the ringtone service's broadcasts into completion and error by their action; neither
 * outcome changes the activity or shows anything.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146418$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio146418 activity;
	
	public Audio146418$SetRingtoneReceiver(Audio146418 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		boolean complete = "com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action);
		if (!complete) {
			boolean error = "com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
		}
	}
}
