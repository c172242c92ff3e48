/*
 * Receives broadcasts for Audio146417; onReceive only copies the activity field into a local and
 * changes no state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146417$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio146417 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
		Audio146417 activity = this.activity;
	}
}
