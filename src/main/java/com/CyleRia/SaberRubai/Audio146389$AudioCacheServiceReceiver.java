/*
 * Broadcast receiver that carries a package-visible reference to the Audio146389 activity, which
 * onReceive reads into a local.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146389$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146389 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio146389 activity = this.activity;
	}
}
