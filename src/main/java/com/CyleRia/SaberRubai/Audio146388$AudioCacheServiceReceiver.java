/*
 * Broadcast receiver that keeps a package-visible reference to the owning Audio146388 activity.
 * Its onReceive only copies that reference into a local and acts on no intent.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146388$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio146388 activity;

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio146388 activity;
		activity = this.activity;
	}
}
