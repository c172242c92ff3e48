/*
 * A broadcast receiver that holds an Audio146428 reference but whose onReceive ignores every
 * intent it is given.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146428$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146428 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
