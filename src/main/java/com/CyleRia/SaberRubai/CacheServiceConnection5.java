/*
 * Binds the screen to AudioCacheService. On connect it stores the service, marks it bound and asks
 * for this screen's cache map file; on disconnect it clears both.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	private final Audio146395 activity;

	CacheServiceConnection5(Audio146395 activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the bound AudioCacheService and asks it for this screen's cache map file.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestFile("Audio146395_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		// This connection drops the service reference, so callers must test audioCacheService for
		// null, as the refresh tasks do.
		activity.audioCacheService = null;
	}
}
