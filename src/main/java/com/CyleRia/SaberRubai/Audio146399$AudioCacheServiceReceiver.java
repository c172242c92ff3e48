package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that ignores everything it receives.
 */
public class Audio146399$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146399 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity
    }
}
