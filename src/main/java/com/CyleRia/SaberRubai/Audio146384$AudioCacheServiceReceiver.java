package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver to receive notification from the AudioCacheService
public class Audio146384$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver belongs to. The receiver keeps no other state.
     */
    Audio146384 cacheOwner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
