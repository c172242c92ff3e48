/*
 * Connects the cache service to Audio146388: on connect it stores the service, marks it bound and
 * calls requestFile with the activity's cache file name; on disconnect it clears both. Each
 * callback then calls getPlaylistMode and discards its result.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Audio146388 audio;

	CacheServiceConnection2(final Audio146388 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		audio.cacheServiceBound = true;

		audio.audioCacheService
				.requestFile("Audio146388_cache.dat");

		audio.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.cacheServiceBound = false;
		audio.audioCacheService = null;
		audio.getPlaylistMode();
	}
}
