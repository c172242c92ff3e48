/*
 * Connects an Audio146383 activity to the cache service. On connect it stores the service, sets
 * cacheServiceBound and requests the activity's own cache file. On disconnect it clears the flag
 * and the reference together.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio146383CacheServiceConnection implements ServiceConnection {
	private final Audio146383 audio;

	Audio146383CacheServiceConnection(Audio146383 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		audio.cacheServiceBound = true;

		audio.audioCacheService.requestFile("Audio146383_cache.dat");

		Audio146383.getSavedMode();
	}

	public final void onServiceDisconnected(ComponentName arg0) {
		audio.cacheServiceBound = false;
		audio.audioCacheService = null;

		Audio146383.getSavedMode();
	}
}
