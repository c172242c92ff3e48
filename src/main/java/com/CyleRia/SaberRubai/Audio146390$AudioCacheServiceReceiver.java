/*
 * Broadcast receiver tied to an Audio146390 screen through its activity field; receiving a
 * broadcast changes nothing.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146390$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146390 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
