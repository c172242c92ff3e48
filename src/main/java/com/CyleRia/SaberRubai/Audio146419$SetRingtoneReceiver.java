package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages sent by {@link SetRingtoneService}.
 */
public class Audio146419$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146419 activity;

    public Audio146419$SetRingtoneReceiver(Audio146419 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions are received and nothing follows from either; the result of setting a sound
        // is not shown to the user in this activity.
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is shown when the ringtone is set
        } else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown
        }
    }
}
