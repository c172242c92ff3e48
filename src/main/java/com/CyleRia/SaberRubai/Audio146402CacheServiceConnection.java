/*
 * Fills and clears the two fields Audio146402 uses to reach AudioCacheService. Code that reads
 * audioCacheService should check cacheBound or null, because a disconnect sets the field to null.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146402CacheServiceConnection implements ServiceConnection {
	private final Audio146402 activity;

	Audio146402CacheServiceConnection(Audio146402 activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the bound AudioCacheService, marks it bound and asks it for this screen's cache file.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService. Any other
		// binder throws ClassCastException here.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;
		activity.audioCacheService.requestFile("Audio146402_cache.dat");
	}

	/**
	 * The flag drops first, then the service is let go.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheBound = false;
		activity.audioCacheService = null;
	}
}
