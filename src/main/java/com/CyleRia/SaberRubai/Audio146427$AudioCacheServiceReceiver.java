package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for AudioCacheService broadcasts.
 */
public class Audio146427$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio146427 activity;

    /**
     * Broadcasts delivered to this receiver are accepted and dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here
    } // end onReceive(Context, Intent)
} // end Audio146427$AudioCacheServiceReceiver
