/*
 * Listens for cache service broadcasts; each one only queries the activity's static cache-refresh
 * flag and discards the result, so no state changes.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the {@link AudioCacheService}.
 */
public class Audio146424$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146424 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio146424.isCacheRefreshEnabled();
    }
}
