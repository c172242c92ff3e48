/*
 * Stores and clears Audio146398's cacheService and cacheServiceBound as the binding to
 * AudioCacheService comes and goes. After a disconnect, code that uses cacheService must allow for
 * null.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146398CacheServiceConnection implements ServiceConnection {
	private final Audio146398 activity;

	Audio146398CacheServiceConnection(Audio146398 activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the bound cache service and asks it for this screen's cache file.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		// Runs after cacheServiceBound is set, so the screen already counts the service as bound
		// when the file request goes out.
		activity.cacheService.requestFile("Audio146398_cache.dat");
	}

	/**
	 * The screen drops the cache service once it is gone.
	 */
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheServiceBound = false;
		activity.cacheService = null;
	}
}
