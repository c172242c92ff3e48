/*
 * Declares a broadcast receiver that holds a reference to the Audio146401 activity; its onReceive
 * handler does no work on any intent it is given.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for messages coming from AudioCacheService.
 */
public class Audio146401$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146401 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
