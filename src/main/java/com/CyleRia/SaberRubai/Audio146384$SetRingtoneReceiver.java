package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver to be notified when a ringtone, notification sound, or
// alarm sound has been set.

public class Audio146384$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The activity that registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio146384 owner;

    public Audio146384$SetRingtoneReceiver(Audio146384 audio)
    {
        super();
        owner = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Both RINGTONE_SET and ERROR arrive here, and neither changes the activity.
        if (!"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action);
        }
    }
}
