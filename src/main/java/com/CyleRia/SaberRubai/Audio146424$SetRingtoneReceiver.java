/*
 * Receives results from the ringtone service but acts on neither outcome. The RINGTONE_SET and
 * ERROR actions are only compared and the results discarded, so the stored activity is never
 * touched.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the {@link SetRingtoneService}; it takes no
 * action on them.
 */
public class Audio146424$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio146424 activity;

    public Audio146424$SetRingtoneReceiver(Audio146424 activity) {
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
