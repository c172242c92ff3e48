/*
 * Receives the ringtone service's done and error broadcasts for the activity. onReceive compares
 * the action with both but acts on neither result, so these broadcasts change no state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146421$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146421 activity;

    public Audio146421$SetRingtoneReceiver(Audio146421 audio146421) {
        this.activity = audio146421;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
        }
    }
}
