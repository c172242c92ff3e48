/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; both actions
 * are compared, but neither one changes any state or view.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146395$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio146395 activity;
    
    public Audio146395$SetRingtoneReceiver(final Audio146395 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
        }
    }
}
