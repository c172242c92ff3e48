/*
 * Listens, for the Audio146402 activity, for the ringtone service's set and error broadcasts; both
 * branches are empty, so either broadcast is received without any effect.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146402$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio146402 activity;

    public Audio146402$SetRingtoneReceiver(Audio146402 audio146402) {
        super();
        activity = audio146402;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
