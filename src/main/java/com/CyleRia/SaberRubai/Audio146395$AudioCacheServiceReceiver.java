package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps its activity in a field but reacts to no broadcast.
 */
public class Audio146395$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio146395 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
