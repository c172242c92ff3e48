/*
 * Registers as a broadcast receiver tied to an Audio146412 instance, but its onReceive ignores
 * every intent it gets.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146412$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146412 audio;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
}
