package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages sent by {@link AudioCacheService}; the messages are
 * currently ignored.
 */
public class Audio146419$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146419 activity;

    /**
     * Every broadcast is accepted and dropped; nothing in the activity changes here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
