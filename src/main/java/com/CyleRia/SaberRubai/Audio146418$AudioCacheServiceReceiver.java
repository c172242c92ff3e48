/*
 * Broadcast receiver whose onReceive ignores every intent; its activity field is left for other
 * package code to set.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146418$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146418 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
