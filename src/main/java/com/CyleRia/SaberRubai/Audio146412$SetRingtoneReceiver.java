/*
 * Listens for the ringtone service's success and error broadcasts for Audio146412; both actions
 * are matched, but neither changes any state or shows feedback.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146412$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146412 audio;
    
    public Audio146412$SetRingtoneReceiver(Audio146412 audio) {
    	this.audio = audio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		// no feedback is shown
    	} 
    	else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
    		// no feedback is shown
    	}
	}

}
