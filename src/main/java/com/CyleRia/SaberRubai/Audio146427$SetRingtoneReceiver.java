package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for the ringtone-set and error broadcasts of SetRingtoneService.
 * @see Audio146427
 * @see SetRingtoneService
 */
public class Audio146427$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity for which this broadcast receiver is listening.
     */
    final Audio146427 activity;

    /**
     * Constructs a new receiver to listen for broadcasts on behalf of the given {@link Audio146427} activity
     * {@code activity}.
     * @param activity the activity for which this broadcast receiver will listen.
     */
    public Audio146427$SetRingtoneReceiver(Audio146427 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both SetRingtoneService actions are matched so they are received, but neither one
        // changes the activity or shows anything to the user.
        String action = intent.getAction();
        if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown when a ringtone is set
        } else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
            // No feedback is shown on errors
        }
    } // end onReceive(Context, Intent)
} // end Audio146427$SetRingtoneReceiver
