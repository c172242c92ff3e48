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
		// The binder must be a ServiceBinder holding an AudioCacheService, or this cast throws.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		audio.cacheServiceBound = true;

		// The cache data file is requested as soon as the service is bound.
		audio.cacheService
				.requestFile("Audio146388_cache.dat");

		audio.getPlayOrder();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		audio.cacheServiceBound = false;
		Audio146388.clearCacheRef(audio);
		audio.getPlayOrder();
	}
}
