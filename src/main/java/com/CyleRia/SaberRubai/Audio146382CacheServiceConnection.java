/*
 * Connects an Audio146382 activity to the cache service. On connect it stores the service, marks
 * autoplay as pending and asks for the activity's own cache file. On disconnect it clears both
 * fields, so any code that checks mCacheService for null stops using the service.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146382CacheServiceConnection implements ServiceConnection {
	private final Audio146382 audio;

	Audio146382CacheServiceConnection(Audio146382 audio) {
		this.audio = audio;
	}

	/**
	 * Stores the cache service and sets mAutoPlayPending before requesting this activity's cache
	 * file.
	 */
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		audio.mCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.mAutoPlayPending = true;

		audio.mCacheService.requestFile("Audio146382_cache.dat");

		Audio146382.getSavedMode();
	}

	public final void onServiceDisconnected(ComponentName arg0) {
		audio.mAutoPlayPending = false;
		audio.mCacheService = null;

		Audio146382.getSavedMode();
	}
}
