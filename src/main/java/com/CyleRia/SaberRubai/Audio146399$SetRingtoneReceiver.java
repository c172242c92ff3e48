/*
 * Listens for the success and error broadcasts from SetRingtoneService, which setAsRingtone
 * starts; the activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146399$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146399 activity;

    public Audio146399$SetRingtoneReceiver(Audio146399 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither result needs further handling here
        if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
